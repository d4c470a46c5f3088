/*
 * Static helpers that pack navigation and ad arguments into Android Bundles under fixed string
 * keys, and read a few of them back. Methods that take a Bundle write into it, or into a new
 * Bundle when it is null, and return it so calls can be chained, for example putEdition followed
 * by putAdSection. The other builders always start from a new Bundle. getEdition and getAdSection
 * read the same keys that putEdition and putAdSection write, so a key renamed on one side must be
 * renamed on the other. Several builders share keys such as sectionName, sectionUrl and
 * sectionType, so a receiver sees only the last value written under each.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.os.Bundle;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import org.json.JSONObject;

public class BundleBuilder {

  /**
   * Stores the language id and publication id that getEdition later reads back; edition must be
   * non-null because its fields are read directly.
   */
  public static Bundle putEdition(Bundle args, PublicationId edition) {
    if (args == null) args = new Bundle();
    args.putInt("language_id", edition.languageId);
    args.putString("publication_id", edition.plid);
    return args;
  }

  /**
   * Writes the three ad levels under sec_ad_l1 to sec_ad_l3; a null adSection leaves the bundle
   * unchanged.
   */
  public static Bundle putAdSection(Bundle args, AdItem adSection) {
    if (args == null) args = new Bundle();
    if (adSection != null) {
      args.putString("sec_ad_l1", adSection.getFirst());
      args.putString("sec_ad_l2", adSection.getSecond());
      args.putString("sec_ad_l3", adSection.getThird());
    }
    return args;
  }

  /**
   * The position argument is stored under the sectionType key, the same key that sectionBundle
   * uses for the real section type.
   */
  public static Bundle sectionDetailBundle(String itemId, String url, String hostSectionName, int position, String finalUrl, String oParentUrl, String parentDetailSectionName) {
    Bundle bundle = new Bundle();
    bundle.putString("detailID", itemId);
    bundle.putString("sectionUrl", url);
    bundle.putString("sectionName", hostSectionName);
    bundle.putInt("sectionType", position);
    bundle.putString("urlExtra", finalUrl);
    bundle.putString("detail_url", oParentUrl);
    bundle.putString("detail_section_name", parentDetailSectionName);
    return bundle;
  }


  public static Bundle pageBundle(int position, String sectionid, String sectionAdCode) {
    Bundle args = new Bundle();
    args.putInt("pagePosition", position);
    args.putString("sectionID", sectionid);
    args.putString("sectionAdCde", sectionAdCode);
    return args;
  }

  /**
   * Returns an empty AdItem when args is null; when a key is missing, the matching level is set to
   * null.
   */
  public static AdItem getAdSection(Bundle args) {
    AdItem adSection = new AdItem();
    if (args == null) return adSection;
    adSection.setFirst(args.getString("sec_ad_l1"));
    adSection.setSecond(args.getString("sec_ad_l2"));
    adSection.setThird(args.getString("sec_ad_l3"));
    return adSection;
  }

  /**
   * A missing language id comes back as -1 and is still passed to PublicationId.create.
   */
  public static PublicationId getEdition(Bundle args) {
    int lid = args.getInt("language_id", -1);
    String pid = args.getString("publication_id");
    return PublicationId.create(lid, pid);
  }

  public static Bundle bookmarkBundle(int position, boolean isFromBookmark, int sectiontype) {
    Bundle bookmarkBundle = new Bundle();
    bookmarkBundle.putInt("pagePosition", position);
    bookmarkBundle.putBoolean("isFromBookmark", isFromBookmark);
    bookmarkBundle.putInt("sectionType", sectiontype);
    return bookmarkBundle;
  }

  /**
   * sectionObject is written only when sectionItem is non-null. sectionUid is stored twice, under
   * sectionID and under sectionAdCde.
   */
  public static Bundle sectionBundle(Bundle args, SectionItem sectionItem, String sectionName, String sectionNameEng, String sectionUid, int sectionType, String sectionUrl, int position, boolean isFromDetail) {
    if (args == null) args = new Bundle();
    if (sectionItem != null) {
      args.putString("sectionObject", sectionItem.getJson());
    }
    args.putString("sectionName", sectionName);
    args.putString("sectionNameEng", sectionNameEng);
    args.putString("sectionUrl", sectionUrl);
    args.putString("sectionID", sectionUid);
    args.putInt("sectionType", sectionType);
    args.putBoolean("isFromDetail", isFromDetail);
    args.putString("sectionAdCde", sectionUid);
    args.putInt("pagePosition", position);
    return args;
  }

  /**
   * sectionItem must be non-null because its getters supply most of the fields.
   */
  public static Bundle sectionBundleWithStack(Bundle args, SectionItem sectionItem, String adCode, String sectionUrl, JSONObject moreStackSection) {
    return fullSectionBundle(args, sectionItem.getJson(), sectionItem.getName(), sectionItem.getSectionNameEnglish(), sectionItem.getUid(), adCode, sectionItem.getType(), sectionUrl, moreStackSection);
  }

  public static Bundle sectionBundleSimple(Bundle args, String sectionName, String sectionUrl, String adCode) {
    if (args == null) args = new Bundle();
    args.putString("sectionName", sectionName);
    args.putString("sectionUrl", sectionUrl);
    args.putString("sectionAdCde", adCode);
    return args;
  }


  /**
   * moreStackSection is serialised with toString and written only when non-null, so receivers must
   * tolerate a missing moreStack key.
   */
  public static Bundle fullSectionBundle(Bundle args, String sectionObject, String sectionName, String sectionNameEng, String sectionUid, String adCode, int sectionType, String sectionUrl, JSONObject moreStackSection) {
    if (args == null) args = new Bundle();
    args.putString("sectionName", sectionName);
    args.putString("sectionObject", sectionObject);
    args.putString("sectionNameEng", sectionNameEng);
    args.putString("sectionUrl", sectionUrl);
    args.putString("sectionID", sectionUid);
    args.putString("sectionAdCde", adCode);
    args.putInt("sectionType", sectionType);
    if (moreStackSection != null) {
      args.putString("moreStack", moreStackSection.toString());
    }
    return args;
  }

  /**
   * The title id is stored under detailID, the key that sectionDetailBundle uses for the item id.
   */
  public static Bundle sectionNameBundle(String title, String titleEng, String titleId) {
    Bundle args = new Bundle();
    args.putString("sectionName", title);
    args.putString("sectionNameEng", titleEng);
    args.putString("detailID", titleId);
    return args;
  }

  public static Bundle homeBundle(Bundle args, String homeUrl, String name, boolean isHome) {
    if (args == null) args = new Bundle();
    args.putString("sectionUrl", homeUrl);
    args.putString("sectionName", name);
    args.putBoolean("isFromHome", isHome);
    return args;
  }

  /**
   * Same as sectionBundle but always starts from a new Bundle.
   */
  public static Bundle sectionArgs(SectionItem sectionItem, String sectionName, String sectionNameEng, String sectionUid, int sectionType, String sectionUrl, int pagePosition, boolean isFromDetail) {
    return sectionBundle(null, sectionItem, sectionName, sectionNameEng, sectionUid, sectionType, sectionUrl, pagePosition, isFromDetail);
  }

  /**
   * Like sectionBundleWithStack with a new Bundle; sectionItem must be non-null.
   */
  public static Bundle sectionStackArgs(SectionItem sectionItem, String adCode, String sectionUrl, JSONObject moreStackSection) {
    return fullSectionBundle(null, sectionItem.getJson(), sectionItem.getName(), sectionItem.getSectionNameEnglish(), sectionItem.getUid(), adCode, sectionItem.getType(), sectionUrl, moreStackSection);
  }
}
