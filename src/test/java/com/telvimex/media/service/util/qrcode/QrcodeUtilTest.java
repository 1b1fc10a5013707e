package com.telvimex.media.service.util.qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class QrcodeUtilTest
{
    private static final String TEXT = "https://example.com/m?id=42 二维码";

    @Test
    public void plainQrcodeReadsBack(@TempDir Path dir) throws Exception
    {
        QrcodeUtil.makeQrcode(TEXT, 600, 600, dir + "/", "plain.png");
        assertEquals(TEXT, QrcodeUtil.parseQrcode(dir + "/plain.png"));
    }

    @Test
    public void qrcodeWithLogoReadsBack(@TempDir Path dir) throws Exception
    {
        BufferedImage logo = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.BLACK);
        g.fillOval(40, 40, 120, 120);
        g.dispose();
        File logoFile = dir.resolve("logo.png").toFile();
        ImageIO.write(logo, "png", logoFile);

        QrcodeUtil.makeQrcode(TEXT, 600, 600, logoFile.getPath(), dir + "/", "logo.png.png");
        BufferedImage made = ImageIO.read(dir.resolve("logo.png.png").toFile());
        assertEquals(Color.RED.getRGB(), made.getRGB(245, 300));
        assertEquals(TEXT, QrcodeUtil.parseQrcode(dir + "/logo.png.png"));
    }
}
