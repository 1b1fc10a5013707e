/*
 * Checks BaiduDao's two text parsers on fixed strings and its general text recognition on a
 * picture drawn at run time. parseText groups values in lists under keys such as MOB, while
 * parseText2 returns "label:value" strings.
 */
package com.telvimex.media.service.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BaiduDaoTest
{
    @Test
    public void parseText2ReadsCard() throws Exception
    {
        // Each field is on its own line. The unlabelled first and last lines are expected back as
        // the name and the company name, and the address label as the company address. The
        // full-width colons come back as plain colons. Comparing as sets makes the order of
        // parseText2's result irrelevant.
        String card = "张伟\n手机：13812345678\n地址：北京市海淀区中关村\n深圳市腾讯计算机系统有限公司";
        Set<String> got = new HashSet<>(BaiduDao.parseText2(card));
        assertEquals(Set.of("姓名:张伟", "手机:13812345678", "公司地址:北京市海淀区中关村", "公司名称:深圳市腾讯计算机系统有限公司"), got);
    }

    @Test
    public void parseTextKeepsEveryValueWhereParseText2TakesTheFirst() throws Exception
    {
        // The spaces inside the first number are expected to be dropped. parseText lists both
        // mobile numbers under MOB, while parseText2 keeps only the first one, under its label.
        String text = "手机：138 1234 5678\r\n备用：13987654321";
        assertEquals(List.of("13812345678", "13987654321"), BaiduDao.parseText(text).get("MOB"));
        assertEquals(List.of("手机:13812345678"), BaiduDao.parseText2(text));
    }

    @Test
    public void generalOcrReadsBothLines(@TempDir Path dir) throws Exception
    {
        // White 900x300 canvas with two lines of large, antialiased black text. The expected list
        // has one entry per drawn line, from top to bottom.
        BufferedImage img = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 300);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
        g.drawString("HELLO WORLD", 40, 110);
        g.drawString("PRINT 2024", 40, 230);
        g.dispose();
        File file = dir.resolve("card.png").toFile();
        ImageIO.write(img, "png", file);

        List<String> lines = BaiduDao.generalOcr(file.getPath());
        assertEquals(List.of("HELLO WORLD", "PRINT 2024"), lines);
    }
}
