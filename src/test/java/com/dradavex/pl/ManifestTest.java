package com.dradavex.pl;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.FileUris;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void applicationStartsAndItsProviderSharesCachedFiles() {
        File pdf = new File(xApp.appContext.getExternalCacheDir(), "FV 1.pdf");
        Uri uri = FileUris.getUriForFile(xApp.appContext, xApp.appContext.getPackageName() + ".provider", pdf);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dradavex.pl.provider", uri.getAuthority());
    }
}
