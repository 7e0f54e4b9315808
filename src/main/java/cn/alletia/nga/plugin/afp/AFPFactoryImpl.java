/*
 * Routes each ad format to the MMU SDK through one shared factory instance. init and
 * registerActivity pass straight through to MMUSDKFactory. Each generate call builds a new
 * generator for its format and hands it the properties. Video requests are accepted but produce
 * nothing.
 */
package cn.alletia.nga.plugin.afp;

import android.app.Activity;
import android.app.Application;

import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.plugin.afp.banner.BannerAdGenerator;
import cn.alletia.nga.plugin.afp.feed.FeedAdGenerator;
import cn.alletia.nga.plugin.afp.insert.InsertAdGenerator;
import cn.alletia.nga.plugin.afp.welcome.WelcomeAdGenerator;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.alimama.mobile.sdk.config.MMUSDKFactory;

public class AFPFactoryImpl implements AdFactory {

    /**
     * Created eagerly and returned by getInstance. The class holds no per-call state, so all
     * callers can share this one object.
     */
    private static final AdFactory INSTANCE = new AFPFactoryImpl();

    public static AdFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application) {
        MMUSDKFactory.getMMUSDK().init(application);
    }

    //广告注册的activity
    @Override
    public void registerActivity(Class<? extends Activity> clz) {
        // Registers the given activity class with the SDK so it can be used to display ads.
        MMUSDKFactory.registerAcvitity(clz);
    }

    @Override
    public void generateBanner(NGABannerProperties properties) {
        // A fresh generator per request, so nothing from one banner request carries over to the
        // next. The welcome, insert and feed methods follow the same pattern.
        new BannerAdGenerator().generate(properties);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties properties) {
        new WelcomeAdGenerator().generate(properties);
    }

    @Override
    public void generateInsert(NGAInsertProperties properties) {
        new InsertAdGenerator().generate(properties);
    }

    @Override
    public void generateFeed(NGAFeedProperties properties) {
        new FeedAdGenerator().generate(properties);
    }

    @Override
    public void generateVideo(NGAVideoProperties properties) {
        //AFP 不支持视频广告
    }
}
