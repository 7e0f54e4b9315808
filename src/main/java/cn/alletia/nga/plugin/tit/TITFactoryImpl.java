/*
 * Singleton ad factory that serves banner, insert and video requests by creating a new generator
 * of the matching type for each call and passing it the caller's properties. Welcome and feed
 * requests, init and activity registration have empty bodies. Callers can therefore use the whole
 * factory interface, and the unsupported formats simply show nothing. No setup call is needed
 * before generating.
 */
package cn.alletia.nga.plugin.tit;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import cn.alletia.nga.plugin.AdFactory;
import cn.alletia.nga.plugin.tit.banner.TitBannerGenerator;
import cn.alletia.nga.plugin.tit.insert.TitInsertGenerator;
import cn.alletia.nga.plugin.tit.video.TitVideoGenerator;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public class TITFactoryImpl implements AdFactory {

    /**
     * Created eagerly and returned by getInstance. Every caller gets the same object.
     */
    private static final AdFactory INSTANCE = new TITFactoryImpl();
    public static final String PREFS_NAME = "newUser";
    public static final String ISNewUser = "isNewUser";
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor mEditor;

    public static AdFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public void registerActivity(Class<? extends Activity> clz) {
    }

    @Override
    public void generateBanner(NGABannerProperties properties) {
        // A new TitBannerGenerator per call, so banner requests share no generator state.
        new TitBannerGenerator().generate(properties);

    }

    @Override
    public void generateWelcome(NGAWelcomeProperties properties) {
    }

    @Override
    public void generateInsert(NGAInsertProperties properties) {
        new TitInsertGenerator().generate(properties);
    }

    @Override
    public void generateFeed(NGAFeedProperties properties) {
    }

    @Override
    public void generateVideo(NGAVideoProperties properties) {
        // Video uses the same pattern as banner and insert: a fresh generator receives the
        // properties directly.
        new TitVideoGenerator().generate(properties);
    }

}
