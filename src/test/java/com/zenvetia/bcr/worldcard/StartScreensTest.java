package com.zenvetia.bcr.worldcard;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -B test -Dtest=StartScreensTest (PNGs in target/screens, or the folder
 * given with -Dscreens.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreensTest {

    @Test
    public void startApp() throws Exception {
        new StartApp(new File(System.getProperty("screens.dir", "target/screens"))).run();
    }
}
