package app.html;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;

import com.ixvevel.np.nplogger.AppLogger;

import app.text.span.CircleMarginSpan;
import app.text.span.NumberMarginSpan;
import app.text.span.PrefixMarginSpan;

import java.lang.reflect.Field;
import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Handles the list tags renamed by replaceListTags. Ordered, alpha and bullet lists each get their
 * own marker span and margin spans. The three stacks must stay in step with the open and close
 * tags.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Keeps track of lists (ol, ul). On bottom of Stack is the outermost list
     * and on top of Stack is the most nested list.
     */
    Stack<String> tags = new Stack<String>();
    /**
     * Tracks indexes of ordered lists so that after a nested
     * list ends, we can continue with correct index of outer list
     */
    Stack<Integer> listCounters = new Stack<Integer>();

    /**
     * Tracks indexes of alpha ordered lists so that after a nested list ends,
     * we can continue with correct index of outer list
     */
    Stack<Character> alphaCounters = new Stack<Character>();

    /**
     * Leading margin added for each nesting level, twice {@link #indent}.
     */
    private final int indentStep;
    /**
     * Base indentation of 8dp.
     */
    private final int indent;

    /**
     * Indentation specific paint object, used to generate suitable margin for
     * multi-line ordered lists
     */
    private final TextPaint paint = new TextPaint();

    private final BulletSpan bulletSpan;

    private final Context context;
    /**
     * This is called when the reader encounters a non-HTML tag. The list tags
     * renamed by {@link #replaceListTags(String)} end up here, so we handle
     * them ourselves.
     */
    @Override
    public void handleTag(final boolean opening, final String tag,
                          Editable output, final XMLReader xmlReader) {

        if (opening) {
            // opening tag
            if (tag.equalsIgnoreCase("HTE_UL")) {
                // Only the tag name is pushed for bullet lists, because they need no counter.
                tags.push(tag);
            } else if (tag.equalsIgnoreCase("HTE_OL")) {
                String type = getTypeAttribute(xmlReader);
                // getTypeAttribute returns "0" when no type is found, so a missing attribute falls
                // through to numeric numbering.
                if (type.equalsIgnoreCase("a")) {
                    // A type="a" list is recorded as HTE_OLA, while its closing tag still arrives
                    // as HTE_OL. The closing branch therefore checks the stack top to see which
                    // counter to pop.
                    tags.push("HTE_OLA");
                    alphaCounters.push('a');
                } else {
                    tags.push(tag);
                    // list numbering starts with 1
                    listCounters.push(1);
                }
            } else if (tag.equalsIgnoreCase("HTE_LI")) {

                // Each item starts on its own line, so that the marker and the spans begin at a
                // line start.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }

                if(!tags.isEmpty()) {
                    String parentList = tags.peek();
                    if (parentList.equalsIgnoreCase("HTE_OL")) {
                        insertMarker(output, new NumberMarker());

                        // increase the list number
                        listCounters.push(listCounters.pop() + 1);

                    } else if (parentList.equalsIgnoreCase("HTE_OLA")) {
                        insertMarker(output, new AlphaMarker());

                        // increase the list number
                        alphaCounters.push((char) (alphaCounters.pop() + 1));

                    } else if (parentList.equalsIgnoreCase("HTE_UL")) {
                        insertMarker(output, new BulletMarker());
                    }
                } else {
                    // An li outside any list is still drawn with a bullet.
                    insertMarker(output, new BulletMarker());
                    if(!alphaCounters.empty()) {
                        // increase the list number
                        listCounters.push(listCounters.pop() + 1);
                    }
                }
            }
        } else {
            // closing tag
            if (tag.equalsIgnoreCase("HTE_UL")) {
                tags.pop();
            } else if (tag.equalsIgnoreCase("HTE_OL")) {
                // Peeking an empty stack here throws EmptyStackException for an unmatched closing
                // tag.
                if (tags.peek().equalsIgnoreCase("HTE_OLA")) {
                    alphaCounters.pop();
                } else {
                    listCounters.pop();
                }
                tags.pop();
            } else if (tag.equalsIgnoreCase("HTE_LI")) {
                if(!tags.isEmpty()) {
                    if(tags.peek().equalsIgnoreCase("HTE_UL")) {
                        // A trailing newline ends the spanned range on a full line before the
                        // spans are applied.
                        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                            output.append("\n");
                        }

                        // Worked example with indent 8dp and indentStep 16dp. Depth 2 gives an
                        // inset of 8dp. Depth 3 gives 16 - 16 = 0dp. Depth 4 gives 24 - 32 = -8dp.
                        int braceInset = indent;
                        if (tags.size() > 1) {
                            // each nesting level adds one indent to the bullet inset
                            braceInset = indent * (tags.size() - 1);

                            if (tags.size() > 2) {
                                // deeper levels are pulled back by one indentStep per extra level
                                braceInset -= (tags.size() - 2) * indentStep;
                            }
                        }

                        // The bullet is a circle of radius 3dp, converted to pixels for this
                        // display.
                        CircleMarginSpan ms = new CircleMarginSpan(dpToPx(3f, context), braceInset);

                        // The leading margin grows by indentStep per level beyond the first, so
                        // depth 1 adds no margin.
                        applyListSpans(output, BulletMarker.class
                                , false
                                , new LeadingMarginSpan.Standard(indentStep * (tags.size() - 1))
                                , ms);
                    } else if (tags.peek().equalsIgnoreCase("HTE_OL")) {
                        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                            output.append("\n");
                        }

                        // At the least, each new level of nesting is offset by the indentStep value
                        int outerLevel = indentStep;

                        if (tags.size() > 1) {
                            outerLevel = indentStep * (tags.size() - 1);
                        }

                        int braceInset = outerLevel;

                        if (tags.size() > 2) {
                            // deeper levels are pulled back by one indentStep per extra level
                            braceInset = outerLevel - ((tags.size() - 2) * indentStep);
                        }

                        // The counter was already incremented when the item opened, so the value
                        // minus one is this item's number.
                        NumberMarginSpan ms = new NumberMarginSpan(paint, listCounters.lastElement() - 1, braceInset);
                        applyListSpans(output, NumberMarker.class, false
                                , new LeadingMarginSpan.Standard(indentStep * (tags.size() - 1))
                                , ms);
                    } else if(tags.peek().equalsIgnoreCase("HTE_OLA")) {
                        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                            output.append("\n");
                        }

                        // At the least, each new level of nesting is offset by the indentStep value
                        int outerLevel = indentStep;

                        if (tags.size() > 1) {
                            outerLevel = indentStep * (tags.size() - 1);
                        }

                        int braceInset = outerLevel;

                        if (tags.size() > 2) {
                            // deeper levels are pulled back by one indentStep per extra level
                            braceInset = outerLevel - ((tags.size() - 2) * indentStep);
                        }

                        // The alpha counter was advanced on open, so subtracting one gives this
                        // item's letter.
                        PrefixMarginSpan ms = new PrefixMarginSpan(paint, (char) (alphaCounters.peek()-1), braceInset);
                        applyListSpans(output, AlphaMarker.class, false
                                , new LeadingMarginSpan.Standard(indentStep * (tags.size() - 1))
                                , ms);
                    }
                } else {

                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    // This branch handles items with no enclosing list. tags is empty here, so
                    // size is 0 and only the base indent applies.
                    int braceInset = indent;
                    if (tags.size() > 1) {
                        // This line subtracts the BulletSpan's own leading margin from the base
                        // indent.
                        braceInset = indent - bulletSpan.getLeadingMargin(true);

                        if (tags.size() > 2) {
                            // deeper levels are pulled back by one indentStep per extra level
                            braceInset -= (tags.size() - 2) * indentStep;
                        }
                    }

                    CircleMarginSpan ms = new CircleMarginSpan(dpToPx(3f, context),braceInset);

                    applyListSpans(output, BulletMarker.class
                            , false
                            , new LeadingMarginSpan.Standard(indentStep * (tags.size()-1))
                            , ms);
                }
            }
        }
    }

    /**
     * indent is 8dp in pixels and indentStep is twice that. For example, at density 2.0 these are
     * 16px and 32px.
     */
    public HtmlTagHandler(Context context) {
        this.context=context;
        this.indent = dpToPx(8f, context);
        this.indentStep = indent*2;
        bulletSpan = new BulletSpan(indent);
    }

    public static int dpToPx(float dp, Context context){
        // The cast truncates, so fractional pixels are dropped. For example, 8dp at density 1.5
        // gives 12px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Finds the last occurrence of a particular marker span, removes it and
     * applies the passed spans from the marker's position to the end of the text.
     *
     * @param output        a Spanned utilizing the proposed list indentation style
     * @param mark          the type of list-item boundary we are looking for
     * @param appendNewline whether a newline is appended before the spans are applied
     * @param additionalSpans
     *            spans to be applied to all text within the list item
     */
    private void applyListSpans(Editable output, Class<?> mark,
                                boolean appendNewline, Object... additionalSpans) {

        // begin is null if no marker of this type exists. getSpanStart then returns -1, so start
        // and end would span an invalid range.
        Object begin = findLastSpan(output, mark);
        int start = output.getSpanStart(begin);
        int end = output.length();

        // remove the marker span
        output.removeSpan(begin);

        // empty lists do not need spans applied
        if (start != end) {
            if (appendNewline) {
                output.append("\n");
                end++;
            }

            // add the additional spans to marked position
            for (Object span : additionalSpans)
                output.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }


    /**
     * Retrieves the contents of the first 'type' attribute of the current element
     * by reading the reader's private fields.
     *
     * @param xmlReader the reader that is surveying tags and words
     * @return the attribute value, or "0" if none was found
     */
    private static String getTypeAttribute(XMLReader xmlReader) {
        String type = "0";

        try {
            // Reads private fields of the reader by name through reflection. If a field is
            // missing, the catch returns "0".
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);
            for (int i = 0; i < len; i++) {
                // return type value when found
                if(data!=null && "type".equals(data[i * 5 + 1]))
                    return data[i * 5 + 4];
            }
        } catch (Exception e) {
            AppLogger.errorWithException("HtmlTagHandler", "handleTag: ", e);
        }

        return type;

    }

    /**
     * Helper method to grab the most recently inserted list-item marker of a
     * specified type.
     *
     * @param text a Spanned containing markers
     * @param kind the class of the list-item marker we are interested in
     * @return the most recent list-item marker, else null
     */
    private static Object findLastSpan(Editable text, Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);

        if (spans.length == 0)
            return null;

        // Walks backwards to return the last marker with SPAN_MARK_MARK flags, which is the
        // innermost open item.
        for (int i = spans.length; i > 0; i--) {
            if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                return spans[i - 1];
            }
        }

        return null;
    }

    /**
     * Renames the list tags so that {@link Html} passes them to this handler,
     * and turns empty italic tags into line breaks.
     */
    public static String replaceListTags(String htmlText) {
        if(TextUtils.isEmpty(htmlText)) {
            return htmlText;
        }

        // Empty italic pairs become line breaks before the list tags are renamed.
        String text = htmlText.replace("<i></i>","<br/>");
        // Opening tags are matched without the closing bracket, so attributes such as type are
        // kept. Any tag whose name starts with "ul", "ol" or "li" is renamed as well.
        text = text.replace("<ul", "<HTE_UL");
        text = text.replace("</ul>", "</HTE_UL>");
        text = text.replace("<ol", "<HTE_OL");
        text = text.replace("</ol>", "</HTE_OL>");
        text = text.replace("<li", "<HTE_LI");
        text = text.replace("</li>", "</HTE_LI>");

        return text;
    }

    /**
     * Marks the start of an unordered list item.
     */
    private static class BulletMarker {
    }

    /**
     * Marks the start of an alphabetically ordered list item.
     */
    private static class AlphaMarker {
    }
    /**
     * Marks the start of a numbered list item.
     */
    private static class NumberMarker {
    }


    /**
     * Inserts a zero-length marker of a specific type at the end of the text.
     *
     * @param output
     *            the Editable which contains all document text and markup
     * @param mark
     *            the type of list-item marker to create
     */
    private void insertMarker(Editable output, Object mark) {
        int len = output.length();
        // A zero-length SPAN_MARK_MARK span stays at the insertion point while text is appended.
        // This lets it mark where the item began.
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }
}
