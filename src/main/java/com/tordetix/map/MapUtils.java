/*
 * Static helpers for map features: reading the saved current position from AppConfig, animating a
 * marker icon, launching external map apps for viewing or driving navigation, measuring
 * great-circle distance and normalising coordinates to six decimal places. The navigation
 * launchers either check installation first with isInstallByread or rely on catching the exception
 * that startActivity throws, and show a toast when the target app is absent. The Activity
 * overloads finish the calling activity after a successful launch, while the Context overloads
 * leave it open. Apart from the count field read by growInto, the methods share no state.
 */
package com.tordetix.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.tordetix.middleware.AppConfig;
import com.tordetix.middleware.util.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

public class MapUtils {
    /**
     * 高德地图包名
     */
    public static final String PKG_AMAP   = "com.autonavi.minimap";
    /**
     * 百度地图包名
     */
    public static final String PKG_BAIDUMAP   = "com.baidu.BaiduMap";

    private static int count=1;

    /**
     * Returns the saved position, using the fixed fallback coordinates when a stored value is null
     * or empty (TextUtils.isEmpty treats both alike), and returns null when either value parses to
     * exactly 0. A stored value that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    public static LatLng myLatLng(Context context){
        Double latitude = Double.parseDouble(TextUtils.isEmpty(AppConfig.getAppConfig(context).get("latitude")) ? "39.904989" : AppConfig.getAppConfig(context).get("latitude"));
        Double longitude = Double.parseDouble(TextUtils.isEmpty(AppConfig.getAppConfig(context).get("longitude")) ? "116.405285" : AppConfig.getAppConfig(context).get("longitude"));

        if(latitude!=0&&longitude!=0){
            return new LatLng(latitude,longitude);
        }else{
            return null;
        }
    }
    /**
     * Same lookup and fallback as myLatLng but without the zero check, so a stored 0 comes back as
     * is; openBaiduNavi(Activity, ...) uses it as the route origin.
     */
    public static Double myLatitude(Context context){
        return Double.parseDouble(TextUtils.isEmpty(AppConfig.getAppConfig(context).get("latitude")) ? "39.904989" : AppConfig.getAppConfig(context).get("latitude"));
    }

    /**
     * Longitude counterpart of myLatitude, with the same fallback rule.
     */
    public static Double myLongitude(Context context){
        return Double.parseDouble(TextUtils.isEmpty(AppConfig.getAppConfig(context).get("longitude")) ? "116.405285" : AppConfig.getAppConfig(context).get("longitude"));
    }

    /**
     * 长大效果
     * @param marker
     */
    public static void growInto(final Marker marker) {
        // Hides the marker, then regrows its first icon from nothing to full size over about 250
        // ms, running on the calling thread's Looper, which the no-argument Handler requires.
        marker.setVisible(false);
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // The original bitmap is kept so that each frame scales from it rather than from the
        // previous frame, and it is restored at the end.
        final Bitmap bitMap = marker.getIcons().get(0).getBitmap();
        final int width = bitMap.getWidth();
        final int height = bitMap.getHeight();

        final Interpolator interpolator = new AccelerateInterpolator();
        handler.post(new Runnable() {
            // Holds the scaled bitmap currently shown so it can be recycled once the next frame
            // replaces it.
            private Bitmap lastMarkerBitMap;

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: AccelerateInterpolator with its default factor returns t squared, so at
                // 125 ms t is 0.5 and progress is 0.25, and a 100 x 80 icon is drawn at 25 x 20;
                // past 250 ms progress exceeds 1 and is clamped.
                float t = elapsed / 250f;
                float progress = interpolator.getInterpolation(t);
                if (progress > 1) {
                    progress = 1;
                }

                int nWidth = (int) (width * progress);
                int nHeight = (int) (height * progress);
                // Early frames can scale to 0 pixels, which createScaledBitmap rejects, so those
                // frames only wait for the next one.
                if (nWidth > 0 && nHeight > 0) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromBitmap(Bitmap.createScaledBitmap(bitMap,
                                    nWidth, nHeight, true)));
                    marker.setVisible(true);
                    // The previous frame's bitmap is recycled only after the new icon is set, so
                    // the marker never shows a recycled bitmap.
                    if (lastMarkerBitMap != null && !lastMarkerBitMap.isRecycled()){
                        lastMarkerBitMap.recycle();
                    }

                    // Remembers the bitmap now on the marker, which is the copy set above, so the
                    // next frame can recycle it.
                    ArrayList<BitmapDescriptor> markerBitMapList = marker.getIcons();
                    if (markerBitMapList!=null && markerBitMapList.size()>0){
                        lastMarkerBitMap = marker.getIcons().get(0).getBitmap();
                    }
                }

                // A 16 ms delay gives roughly 60 frames per second; the loop also stops once count
                // reaches 10.
                if (progress < 1.0 && count < 10) {
                    handler.postDelayed(this, 16);
                } else {
                    // Final frame: frees the last scaled copy and puts back the original bitmap,
                    // so the marker ends at exactly full size.
                    if (lastMarkerBitMap != null && !lastMarkerBitMap.isRecycled()){
                        lastMarkerBitMap.recycle();
                    }
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitMap));
                    marker.setVisible(true);
                }
            }
        });
    }




    /**
     * Opens a navigation URI with fixed source and POI names and style 2; the intent names no
     * package, so any app registered for the androidamap scheme may handle it.
     */
    public static void openGaodeMap(Context context, double desLatitude, double desLongitude){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("androidamap://navi?sourceApplication="+"示例应用"+"&poiname="+"fangheng"+"&lat="
                + desLatitude + "&lon=" + desLongitude + "&dev=" + 0 + "&style="
                + 2));
        context.startActivity(intent);

    }

    /**
     * Converts the destination from the BAIDU coordinate type into the SDK's coordinates before
     * building the URI; if conversion throws, the unconverted coordinates are used.
     */
    public static void openBaiduMap(Context context, final double desLatitude, final double desLongitude, final String poiName){
        LatLng baiduLatLng = new LatLng(desLatitude, desLongitude);

        try {
            CoordinateConverter coordinateConverter = new CoordinateConverter(context);
            coordinateConverter.from(CoordinateConverter.CoordType.BAIDU);
            coordinateConverter.coord(baiduLatLng);
            baiduLatLng = coordinateConverter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A geo: URI lets any installed map app handle the request, with poiName as the query
        // label.
        Uri uri = Uri.parse("geo:" + baiduLatLng.latitude + "," + baiduLatLng.longitude + "?q=" + poiName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);

    }

    /**
     * Checks that PKG_AMAP is installed first because the intent is pinned to that package; on
     * success the calling activity is finished, otherwise a toast is shown.
     */
    public static void openAmapNavi(Activity context, double desLatitude,
                                double desLongitude) {
        if(isInstallByread(context, PKG_AMAP)){
            // Coordinates are passed as strings because MessageFormat would format a Double with
            // locale grouping and at most three decimals, so 108.123456 would become 108.123.
            String url = MessageFormat.format("androidamap://navi?sourceApplication={0}&lat={1}&lon={2}&dev=0&style=0", context.getString(R.string.app_name), String.valueOf(desLatitude), String.valueOf(desLongitude));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(PKG_AMAP);
            context.startActivity(intent);
            context.finish();
        }else{
            ToastUtil.show(context, R.string.toastNotInstallAmap);
        }
    }
    /**
     * No install check: if nothing handles the amapuri scheme, startActivity throws and the catch
     * shows the not-installed toast; the destination name is URI-encoded.
     */
    public static void openAmapNavi(Context context, double desLatitude,
                                double desLongitude,String name) {
        try {
            Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + desLatitude + "&dlon=" + desLongitude + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, R.string.toastNotInstallAmap);
        }
    }
    /**
     * Builds a driving route from the saved position, read through myLatitude and myLongitude, to
     * the destination, declaring both as gcj02 coordinates, with a fixed region and the app name
     * in src.
     */
    public static void openBaiduNavi(Activity context, double desLatitude,
                                     double desLongitude) {
        if(isInstallByread(context, PKG_BAIDUMAP)){
            try {
                String uriString = MessageFormat.format("intent://map/direction?origin=latlng:{0},{1}|name:起点&destination=终点|latlng:{2},{3}&coord_type=gcj02&mode=driving&region=西安&src=DemoVendor|{4}#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", String.valueOf(myLatitude(context)), String.valueOf(myLongitude(context)), String.valueOf(desLatitude), String.valueOf(desLongitude), context.getString(R.string.app_name));
                // Intent.getIntent parses the intent: URI, including its scheme and package; a
                // parse failure or a missing handler falls to the catch, which shows the toast
                // instead of finishing the activity.
                context.startActivity(Intent.getIntent(uriString));
                context.finish();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(context, R.string.toastNotInstallBaidu);
            }
        }else{
            ToastUtil.show(context, R.string.toastNotInstallBaidu);
        }
    }
    /**
     * Context variant with no install check; a missing handler is caught and reported by toast,
     * and no activity is finished.
     */
    public static void openBaiduNavi(Context context, double desLatitude,
                                     double desLongitude,String name) {
        try {
            Uri uri = Uri
                    .parse("baidumap://map/direction?destination=latlng:"
                            + desLatitude + "," + desLongitude
                            + "|name:"+name+"&mode=driving" );
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, R.string.toastNotInstallBaidu);
        }
    }
    /**
     * Great-circle distance in kilometres, using the spherical law of cosines on a sphere of
     * radius 6371 km.
     */
    public static double getDistance(LatLng p1,LatLng p2){
        double  EARTH_RADIUS = 6371;//平均半径,单位：公里;地球半径假设为半径为6371km的球
        //格式：(纬度，经度)
        double radLat1 = p1.latitude * (Math.PI / 180);
        double radLat2 = p2.latitude * (Math.PI / 180);
        double radLng1 = p1.longitude * (Math.PI / 180);
        double radLng2 = p2.longitude * (Math.PI / 180);
        // The cosine sum is clamped to [-1, 1] because rounding can push it slightly past 1 for
        // identical or very close points, which would make acos return NaN; identical points
        // therefore give 0.
        double distance = Math.acos(Math.max(-1, Math.min(1, Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)))) * EARTH_RADIUS;

        return distance;
    }
    /**
     * Rounds both coordinates half-up to six decimals and writes them back into the same object,
     * which is also returned; null passes through as null. Example: 34.12345678 becomes 34.123457.
     */
    public static LatLonPoint transLatLonPoint2(LatLonPoint latLonPoint){
        if(latLonPoint==null){
            return null;
        }
        // new BigDecimal(double) keeps the double's exact binary value, so rounding acts on that
        // expansion rather than on its printed digits.
        BigDecimal latitude = new BigDecimal(latLonPoint.getLatitude());
        BigDecimal longitude = new BigDecimal(latLonPoint.getLongitude());

        double latitu = latitude.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        double longitu = longitude.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();


        latLonPoint.setLatitude(latitu );
        latLonPoint.setLongitude(longitu);
        return latLonPoint ;
    }
    /**
     * Truncates each coordinate to six decimal digits through its string form instead of rounding,
     * mutating and returning the same object; null returns null. Example: 34.12345678 becomes
     * 34.123456, while 108.9 is padded to "108.900000", which parses back to 108.9, so short
     * values are unchanged.
     */
    public static LatLonPoint transLatLonPoint(LatLonPoint latLonPoint){
        if(latLonPoint==null){
            return null;
        }
        String latitude = String.valueOf(latLonPoint.getLatitude());
        String longitude = String.valueOf(latLonPoint.getLongitude());

        // Counts the digits after the decimal point; for ordinary values String.valueOf always
        // includes a point, so 108.0 gives "108.0" with a length of 1.
        int latitudeLength = latitude.substring(latitude.indexOf('.')+1).length();
        int longitudeLength = longitude.substring(longitude.indexOf('.')+1).length();

        if(latitudeLength<6){
            for(int i=0;i<6-latitudeLength;i++){
                latitude += "0";
            }
            latLonPoint.setLatitude(Double.parseDouble(latitude ));
        }else if(latitudeLength>6){
            // indexOf('.') + 7 keeps the point plus six digits.
            latitude = latitude.substring(0, latitude.indexOf('.')+7);
            latLonPoint.setLatitude(Double.parseDouble(latitude ));
        }

        if(longitudeLength<6){
            for(int i=0;i<6-longitudeLength;i++){
                longitude += "0";
            }
            latLonPoint.setLongitude(Double.parseDouble(longitude));
        }else if(longitudeLength>6){
            longitude = longitude.substring(0, longitude.indexOf('.')+7);
            latLonPoint.setLongitude(Double.parseDouble(longitude));
        }

        return latLonPoint ;

    }

    /**
     * 检查手机上是否安装了指定的软件
     * @param context
     *            ;packageName：应用包名
     * @return
     */
    public static boolean isInstallByread(Context context, String packagename) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; the
        // catch turns that, or any other failure, into false.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks for the app's data directory path instead of querying the package manager, returning
     * whatever File.exists reports for that path.
     */
    public static boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

}
