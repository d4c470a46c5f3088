/*
 * Reports the device's connectivity from the active NetworkInfo. getNetworkInfo is the single
 * source of that info. It returns null for a null context, for a missing ACCESS_NETWORK_STATE
 * permission or when no ConnectivityManager is available. getNetworkType maps the connection type
 * and mobile subtype to a label string. isNetworkConnected turns the same info into a boolean.
 */
package app.net.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络工具类，封装了与网络操作相关的一些方法
 * 
 */
public class NetworkUtil {

	/**
	 * 获取网络类型
	 * 
	 * @param context
	 * @return wifi, 2G, 3G, 4G, 5G 或 undefined
	 */
	
	public static String getNetworkType(Context context) {
		
		// Null here means no context, no permission, no manager or no active network, and all of
		// these give "undefined".
		if (getNetworkInfo(context) == null) {
			return "undefined";
		}
		
		int networkType = getNetworkInfo(context).getType();
		
		int networkSubType =  getNetworkInfo(context).getSubtype();
		
		// Wi-Fi is decided by type alone; the subtype is consulted only for mobile connections.
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}else if(networkType == ConnectivityManager.TYPE_MOBILE){
			
			// Subtypes fall through in groups, so for example GPRS and CDMA both reach "2G", HSPAP
			// reaches "3G", LTE and IWLAN give "4G" and NR gives "5G".
			switch (networkSubType) {
				
			case TelephonyManager.NETWORK_TYPE_GPRS: 
				
			case TelephonyManager.NETWORK_TYPE_CDMA: 
			case TelephonyManager.NETWORK_TYPE_EDGE: 
			case TelephonyManager.NETWORK_TYPE_1xRTT: 
			case TelephonyManager.NETWORK_TYPE_IDEN: 
				
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS: 
			case TelephonyManager.NETWORK_TYPE_HSDPA: 
			case TelephonyManager.NETWORK_TYPE_HSUPA: 
			case TelephonyManager.NETWORK_TYPE_HSPA: 
			case TelephonyManager.NETWORK_TYPE_EVDO_0: 
			case TelephonyManager.NETWORK_TYPE_EVDO_A: 
			case TelephonyManager.NETWORK_TYPE_EVDO_B: 
			case TelephonyManager.NETWORK_TYPE_EHRPD: 
			case TelephonyManager.NETWORK_TYPE_HSPAP: 
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE: 
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5G";
			default:
				// 0代表未知
				return "undefined";
			}
		}
		// Any other connection type, such as ethernet or bluetooth, gets "undefined".
		return "undefined";
	}

	/**
	 * 获取网络信息
	 * 
	 * @param context
	 * @return NetworkInfo 如果返回为空，则表示手机的网络处于关闭状态或这获取失败
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		
		if(context==null){
			return null;
		}
		  
		// Without ACCESS_NETWORK_STATE this returns null instead of letting the system service
		// throw.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
			
			return null;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(connectivityManager==null){
			return null;
		}
		// May still be null when no network is active, which callers treat the same as the earlier
		// failures.
		return connectivityManager.getActiveNetworkInfo();
	}
	
	 /**
     * 检查网络连接情况
     * <p/>
     * 需要权限： android.permission.ACCESS_NETWORK_STATE
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // False both when there is no info and when the active network is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
