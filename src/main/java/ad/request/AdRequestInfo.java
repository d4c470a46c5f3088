package ad.request;

import android.location.Location;

import com.ixvevel.colombia.android.service.AdRequestResponse;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.ColombiaAdManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Read-only view of one ad request: the placements to fill, page and request numbering, user
 * targeting data, and loading flags. The three placement maps all take a Long placement key, and
 * getAdUnitofPlacement lists Long values, so they can be read together per placement. The return
 * types are the concrete HashMap and ArrayList classes, so an implementation must supply those
 * classes and not just any Map or List. shouldVideoAutoPlay returns a boxed Boolean, unlike the
 * other flags, so callers must allow for null before unboxing it.
 */
public interface AdRequestInfo {

	/**
	 * Returns the ad requests
	 * 
	 * @return set of ad requests
	 */
	public Set<AdRequestResponse> getAdRequests();

	/**
	 * Returns map of placement ids
	 * 
	 * @return map of placement key to placement id value
	 */
	public HashMap<Long, String> getPlacementId();

	/**
	 * Returns list of placement ad units
	 * 
	 * @return list of ad units
	 */
	public ArrayList<Long> getAdUnitofPlacement();
	
	/**
	 * Returns map of placement GamAdSizeType
	 * 
	 * @return map of placement key to AdSize value
	 */
	public HashMap<Long, AdSize> getGamAdsizeType();
	
	/**
	 * Returns map of placement adSizes
	 * 
	 * @return map of placement key to list of AdSize values
	 */
	public HashMap<Long, List<AdSize>> getGamAdsizes();

	/**
	 * Returns referer
	 * 
	 * @return referer
	 */
	public String getReferer();

	/**
	 * Returns pageNo
	 * 
	 * @return page no
	 */
	public String getPageNo();

	/**
	 * Returns req no
	 * 
	 * @return req no
	 */
	public String getReqNo();

	/**
	 * Returns savers flag.
	 * 
	 * @return savers flag
	 */
	public boolean getSavers();

	/**
	 * Returns downloadIcon value
	 * 
	 * @return downloadIcon
	 */
	public boolean downloadIcon();

	/**
	 * Returns downloadImage value
	 * 
	 * @return downloadImage
	 */
	public boolean downloadImage();

	/**
	 * Returns shouldVideoAutoPlay value
	 * 
	 * @return shouldVideoAutoPlay
	 */
	public Boolean shouldVideoAutoPlay();
	
	/**
	 * Returns location
	 * 
	 * @return Location value
	 */
	public Location getLocation();
	
	/**
	 * Returns GENDER of the user
	 * 
	 * @return GENDER value
	 */
	public ColombiaAdManager.GENDER getGender();
	
	/**
	 * Returns Birth date of the user
	 * 
	 * @return Date value
	 */
	public Date getBirthDay();

	/**
	 * Returns Custom Audience of the user
	 * 
	 * @return key/value map
	 */
	public HashMap<String, String> getCustomAudience();

	/**
	 * Returns the ad manager
	 * 
	 * @return ColombiaAdManager
	 */
	public ColombiaAdManager getAdManager();
	
	/**
	 * Returns CId
	 * 
	 * @return CId
	 */
	public String getCId();
	
	/**
	 * Returns flag for Play inline as Interstitial
	 * 
	 * @return flag for Play inline as Interstitial
	 */
	public boolean isPlayInlineAsInterstitial();

	/**
	 * Returns Ad size
	 * 
	 * @return AdSize value
	 */
	public AdSize getAdSize();

}
