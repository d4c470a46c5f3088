/*
 * Text helpers for HTML strings. normalizeBreaks and stripParagraphTags rewrite break and
 * paragraph markup with plain replacements. The two attribute getters parse the input with Jsoup
 * and read one attribute. splitAroundTag cuts a string into three parts: the text before the
 * earliest of several tags, that tag's markup, and the rest. It uses findEarliestTag and
 * TagPosition records, which pair a start index with the closing tag text to look for.
 */
package app.html;

import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlUtils {

    /**
     * Pairs a start index with the closing tag string that splitAroundTag later searches for.
     */
    private static TagPosition createTag(int index, String tag) {
        return new TagPosition(index, tag);
    }

    /**
     * Turns paragraph, line break and blockquote boundaries into double newlines.
     */
    public static String normalizeBreaks(final String htmlText) {
        // Null or empty input is returned as is. Order matters: "\n \n" is collapsed to one
        // newline before every newline is doubled, and tags become "\n\n" only afterwards, so
        // their newlines are not doubled again. For example "a<br>b\nc" becomes "a\n\nb\n\nc".
        if(TextUtils.isEmpty(htmlText)) {
            return htmlText;
        }
        String text = htmlText;
        text = text.replaceAll("<p>","");
        text = text.replaceAll("\n \n","\n");
        text = text.replaceAll("\n","\n\n");
        text = text.replaceAll("</p>","\n\n");
        text = text.replaceAll("<br>","\n\n");
        text = text.replaceAll("<br />","\n\n");
        text = text.replaceAll("</br>","\n\n");
        text = text.replaceAll("<br/>","\n\n");
        text = text.replaceAll("<blockquote","\n\n<blockquote");
        text = text.replaceAll("/blockquote>","/blockquote>\n\n");
        // This runs after "<p>" was removed, so the "<p>" it produces stays in the result.
        text = text.replaceAll("<p style=\"text-align:justify\">","<p>");
        return text;
    }

    /**
     * Returns the attribute of the last element in Jsoup's document order, which for empty input
     * is the body element Jsoup adds; Jsoup returns an empty string when that element lacks the
     * attribute.
     */
    public static String getLastElementAttr(String htmlText, String attr){
        Document document=Jsoup.parse(htmlText);
        ArrayList<Element> array=document.getAllElements();
        return array.get(array.size()-1).attr(attr);
    }

    /**
     * Reads the attribute from the first element that carries it, or an empty string when none
     * does.
     */
    public static String getFirstAttr(String htmlText, String attr){
        Document document=Jsoup.parse(htmlText);
        return document.getElementsByAttribute(attr).attr(attr);
    }

    /**
     * Returns three entries: the text before the earliest tag, the tag's markup through its end,
     * and the rest; with no tag found it holds the whole input and two nulls. Tags are found by
     * prefix, so "p" also matches "<pre". For "x<p>hi</p>y" and "p" the result is "x",
     * "<p>hi</p>", "y". For "ab<img src=x/>cd" and "img", where there is no "</img>", the "/>"
     * ends the tag, giving "ab", "<img src=x/>", "cd".
     */
    public static ArrayList<String> splitAroundTag(String html,String... tags){

        ArrayList<String> ret=new ArrayList<String>();
        TagPosition[] sortedTags=new TagPosition[tags.length];

        for(int i=0;i<tags.length;i++){
            sortedTags[i]=createTag(html.indexOf("<"+tags[i]),"</"+tags[i]+">");
        }
        TagPosition firstTag=findEarliestTag(sortedTags);

        if(firstTag.getIndex()>=0){

            String secondHalf=html.substring(firstTag.getIndex());
            String insideTag;
            int insideLength;

            // normalLocation specifies the end of the closing tag, or the end of the text when there is none
            int normalLocation;

            if(secondHalf.contains(firstTag.getTag())){
                normalLocation=secondHalf.indexOf(firstTag.getTag())+firstTag.getTag().length();
            }else{
                normalLocation=secondHalf.length();
            }

            int quickLocation=secondHalf.indexOf("/>");
            int quickLengthLocation=secondHalf.indexOf("/>")+2;
            int braceLength=secondHalf.indexOf("<", 1);

            if(secondHalf.contains(firstTag.getTag())){
                // a self-closing tag before the next tag wins over the closing tag
                if(quickLocation>0 && quickLocation<braceLength){
                    insideLength=quickLengthLocation;
                }else{
                    insideLength=normalLocation;
                }
            }else{
                // With no closing tag and no "/>", the tag ends at the first ">", or at the end of
                // the text when there is none.
                if(quickLocation>=0){
                    insideLength=quickLengthLocation;
                }else{
                    int closeLocation=secondHalf.indexOf(">");
                    insideLength=closeLocation>=0 ? closeLocation+1 : normalLocation;
                }
            }

            insideTag=secondHalf.substring(0,insideLength);

            ret.add(html.substring(0, firstTag.getIndex()));
            ret.add(insideTag);
            ret.add(secondHalf.substring(insideLength));

        } else{
            //whole html
            ret.add(html);
            //nothing
            ret.add(null);
            ret.add(null);
        }
        return ret;
    }

    //returns the tag with the lowest non-negative position, or one at -1 if none was found
    private static TagPosition findEarliestTag(TagPosition... firstTags){
        // Ties keep the earlier argument, since only a strictly smaller index replaces the current
        // pick; the result is a new record, not one of the inputs.
        TagPosition earliest=createTag(-1,null);
        for(TagPosition tag:firstTags){
            if(tag.getIndex()>=0) {
                if (earliest.getIndex()==-1) {
                    earliest.setIndex(tag.getIndex());
                    earliest.setTag(tag.getTag());
                }
                    if (earliest.getIndex()>tag.getIndex()) {
                        earliest.setIndex(tag.getIndex());
                        earliest.setTag(tag.getTag());

                    }

            }
        }
        return earliest;
    }

    /**
     * Strips off all the paragraph and line break tags from passed htmlText
     */
    public static String stripParagraphTags(String htmlText) {
        // Only these exact spellings are removed; a paragraph tag with attributes is left in
        // place.
        if(TextUtils.isEmpty(htmlText)) {
            return htmlText;
        }
        String text = htmlText;
        text = text.replaceAll("<p>","");
        text = text.replaceAll("</p>","");
        text = text.replaceAll("<br>","");
        text = text.replaceAll("<br />","");
        text = text.replaceAll("</br>","");
        text = text.replaceAll("<br/>","");
        return text;
    }


    private static class TagPosition{
        private int index;
        private String tag;

        TagPosition(int index, String tag) {

            this.index = index;
            this.tag = tag;
        }

        public int getIndex() {
            return index;
        }

        public String getTag() {
            return tag;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

}
