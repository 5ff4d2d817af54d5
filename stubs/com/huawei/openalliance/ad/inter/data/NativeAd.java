// Stand-in for Huawei's ads SDK: a native ad with a title, a label and one image, a small PNG
// written once to a temporary file so that the JVM can open its URL. A test may expire all ads.
package com.huawei.openalliance.ad.inter.data;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class NativeAd implements INativeAd {
    private static String imageUrl;
    private static boolean expired;

    private final String title;

    public NativeAd(String adId, int number) {
        this.title = "Ad " + number + " (" + adId + ")";
    }

    public static void setExpired(boolean allExpired) {
        expired = allExpired;
    }

    private static synchronized String imageUrl() {
        if (imageUrl == null) {
            try {
                BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 36; y++) {
                        image.setRGB(x, y, Color.ORANGE.getRGB());
                    }
                }
                File file = File.createTempFile("native-ad", ".png");
                file.deleteOnExit();
                ImageIO.write(image, "png", file);
                imageUrl = file.toURI().toString();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return imageUrl;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getLabel() {
        return "广告";
    }

    @Override
    public List<ImageInfo> getImageInfos() {
        return Collections.singletonList(new ImageInfo(imageUrl()));
    }
}
