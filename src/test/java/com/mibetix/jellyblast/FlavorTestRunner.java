package com.mibetix.jellyblast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class under Robolectric as the store build that its @Flavor names (else the build's
 * -Dflavor), with the manifest and resources that aapt packaged for that package name.
 */
public class FlavorTestRunner extends RobolectricTestRunner {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Flavor {
        String value();
    }

    public FlavorTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Flavor flavor = getTestClass().getJavaClass().getAnnotation(Flavor.class);
        String packageName = flavor != null ? flavor.value() : System.getProperty("flavor");
        String dir = System.getProperty("flavors.dir") + "/" + packageName;
        Properties properties = new Properties();
        properties.setProperty("android_merged_manifest", dir + "/AndroidManifest.xml");
        properties.setProperty("android_resource_apk", dir + "/resources.ap_");
        properties.setProperty("android_custom_package", packageName);
        return properties;
    }
}
