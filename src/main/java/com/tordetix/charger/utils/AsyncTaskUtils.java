/*
 * Keeps a locally cached advertisement image per ad type in step with the server. checkAdVersion
 * asks for type 1 ads and checkPopAdVersion for the pop-up type 2. Each stores the ad and its id
 * in preferences when the id changed, then hands the recorded image value to
 * checkLocalImageExists. That method calls saveAdPic whenever the value is empty, is still a web
 * address, or names a missing file. saveAdPic empties the type's folder, downloads the image,
 * writes it under a time-based name and records the local path and a show flag. viewAds separately
 * reports a view and ignores the outcome.
 */
package com.tordetix.charger.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.tordetix.charger.api.FileDownLoadObserver;
import com.tordetix.charger.api.util.RetrofitUtil;
import com.tordetix.charger.entity.ADEntity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.FileUtils;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.PreferencesUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

public class AsyncTaskUtils {

    /**
     * Fire-and-forget: success is only logged, and failures end in the empty error consumer, so
     * callers get no result either way.
     */
    public static void viewAds(int adId) {
        RetrofitUtil.getAPIService().viweAds(adId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response.isSuccess()) {
                            Logger.gLog().e("viewAds success");
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Passing an error consumer, even an empty one, keeps RxJava from treating a
                    // failed request as an unhandled error.
                    @Override
                    public void accept(Throwable e) throws Exception {
                    }
                });
    }


    //类型 1 的广告
    public static void checkAdVersion(final Context context) {
        // The try only covers exceptions thrown while building the subscription; request and
        // network failures arrive in the error consumer below.
        try {
            RetrofitUtil.getAPIService().checkAdVersion(1).subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.newThread()).subscribe(new Consumer<Response<ADEntity>>() {
                @Override
                public void accept(Response<ADEntity> response) throws Exception {
                    if (response.isSuccess()) {
                        if (response.data != null) {
                            ADEntity adEntity = response.data;
                            //显示广告
                            PreferencesUtils.putBoolean(context, "show_advert", true);

                            // A new download starts only when the server id differs from the
                            // stored one, and −1 stands for nothing stored. For example, stored 5
                            // and server 7 saves the entity and id 7 and downloads the image.
                            if (PreferencesUtils.getInt(context, "advert_id", -1) != adEntity.id) {
                                PreferencesUtils.put(context, "advert", adEntity);
                                //保存广告版本 和 广告数据
                                PreferencesUtils.putInt(context, "advert_id", adEntity.id);
                                Logger.gLog().e("save adEntity" + adEntity);
                                saveAdPic(context, adEntity.imageUrl, adEntity.type);
                            }
                            String img = PreferencesUtils.getString(context, "advert_image_url");
                            // This runs even when the id is unchanged, so a cached image that
                            // vanished from disk is fetched again on the next check.
                            checkLocalImageExists(context, img, adEntity.imageUrl, adEntity.type);
                        } else {
                            // A successful response without data clears the path, hides the ad and
                            // resets the id to −1, so the next ad with any id counts as new.
                            PreferencesUtils.put(context,
                                    new Pair<String, Object>("advert_image_url", ""),
                                    new Pair<String, Object>("show_advert", false),
                                    new Pair<String, Object>("advert_id", -1));
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    Logger.gLog().e("checkAdVersion  " + e.toString());
                }
            });
        } catch (Exception e) {
            Logger.gLog().e(e.toString());
        }
    }

    /**
     * Nothing happens only when the value is a local path whose file exists; an empty value, an
     * "http" address or a missing file all lead to a download.
     */
    private static void checkLocalImageExists(Context context, String img, String imageUrl, int type) {
        if (TextUtils.isEmpty(img)) {
            saveAdPic(context, imageUrl, type);
        } else {
            //记录的是网络地址时重新下载
            if (img.startsWith("http")) {
                saveAdPic(context, imageUrl, type);
            } else {
                //检查本地缓存的图片是否存在
                File file = new File(img);
                if (!file.exists()) {
                    Logger.gLog().e("本地缓存图片不存在，重新下载：" + imageUrl);
                    saveAdPic(context, imageUrl, type);
                }
            }
        }
    }

    //弹窗广告
    public static void checkPopAdVersion(final Context context) {
        try {
            RetrofitUtil.getAPIService().checkAdVersion(2).subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.newThread()).subscribe(new Consumer<Response<ADEntity>>() {
                @Override
                public void accept(Response<ADEntity> response) throws Exception {
                    if (response.isSuccess()) {
                        if (response.data != null) {
                            ADEntity adEntity = response.data;
                            // Unlike the type 1 branch, this stores the remote imageUrl as
                            // pop_advert_image_url. The check below then sees an "http" value and
                            // downloads, and the download callback replaces it with the local
                            // path.
                            if (PreferencesUtils.getInt(context, "pop_advert_id", -1) != adEntity.id) {
                                PreferencesUtils.put(context, "pop_advert", adEntity);
                                //保存广告版本 和 广告数据
                                PreferencesUtils.put(context,
                                        new Pair<String, Object>("pop_advert_id", adEntity.id),
                                        new Pair<String, Object>("show_pop_advert", true),
                                        new Pair<String, Object>("pop_advert_image_url", adEntity.imageUrl)
                                );
                            }
                            String img = PreferencesUtils.getString(context, "pop_advert_image_url");
                            checkLocalImageExists(context, img, adEntity.imageUrl, adEntity.type);
                        } else {
                            // Same reset as the type 1 branch, using the pop-up keys.
                            PreferencesUtils.put(context,
                                    new Pair<String, Object>("pop_advert_image_url", ""),
                                    new Pair<String, Object>("show_pop_advert", false),
                                    new Pair<String, Object>("pop_advert_id", -1));
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    Logger.gLog().e("checkPopAdVersion  " + e.toString());
                }
            });
        } catch (Exception e) {
            Logger.gLog().e(e.toString());
        }
    }

    /**
     * The type comes from the ad entity, so which preference keys are updated follows the server's
     * type field rather than which checker started the download. A type other than 1 or 2 is saved
     * to disk but recorded nowhere.
     */
    private static void saveAdPic(final Context context, String imageUrl, final int type) {
        FileDownLoadObserver<File> downObserver = new FileDownLoadObserver<File>() {
            @Override
            public void onDownLoadSuccess(File file) {
                Logger.gLog().e("download adv pic success " + file.getAbsolutePath() + " type = " + type);
                if (type == 1) {
                    PreferencesUtils.put(context,
                            new Pair<String, Object>("advert_image_url", file.getAbsolutePath()),
                            new Pair<String, Object>("show_advert", true));
                } else if (type == 2) {
                    PreferencesUtils.put(context,
                            new Pair<String, Object>("pop_advert_image_url", file.getAbsolutePath()),
                            new Pair<String, Object>("show_pop_advert", true));
                }
            }

            @Override
            public void onDownLoadFail(Throwable throwable) {
                Logger.gLog().e("download adv pic fail ： " + throwable.getMessage() + " type = " + type);
            }

            @Override
            public void onProgress(int progress, long total) {
            }
        };
        // doOnSubscribe runs before the request is sent, so all files in the type's folder are
        // deleted first and only the newest image remains. If the download then fails, the
        // recorded file no longer exists and the next check downloads again.
        RetrofitUtil.getAPIService().downLoadFile(imageUrl).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                //先删除旧的本地文件
                File file = new File(FileUtils.getAdvertPath(context) + File.separator + type);
                if (file.exists() && file.isDirectory()) {
                    FileUtils.deleteAllFiles(file);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        // The path is the advert folder, then the type, then the current time in
                        // milliseconds with ".png", so each download gets a new name.
                        return downObserver.saveFile(responseBody, FileUtils.getAdvertPath(context) + File.separator + type, System.currentTimeMillis() + ".png");
                    }
                }).subscribe(downObserver);

    }
}
