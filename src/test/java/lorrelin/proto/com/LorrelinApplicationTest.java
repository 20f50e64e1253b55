package lorrelin.proto.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorrelinApplicationTest {

    @Test
    public void startsFromTheManifestAndKeepsSavedValues() {
        LorrelinApplication app = (LorrelinApplication) RuntimeEnvironment.getApplication();
        assertSame(app, LorrelinApplication.getContext());

        LorrelinApplication.save("greeting", "hello");
        assertEquals("hello", LorrelinApplication.getObject("greeting"));
    }
}
