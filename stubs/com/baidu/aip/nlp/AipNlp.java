// Stand-in for the Baidu AI cloud lexer (Baidu AIP Java SDK): person, place and organisation names
// come from HanLP, mobile and landline numbers from patterns; answers as the cloud does.
package com.baidu.aip.nlp;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.seg.Segment;
import com.hankcs.hanlp.seg.common.Term;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AipNlp
{
    private static final Pattern NUMBER = Pattern.compile(
        "(?<!\\d)(1[3-9]\\d{9})(?!\\d)|(?<![\\d-])((?:0\\d{2,3}-?)?[2-9]\\d{6,7})(?![\\d-])");

    /**
     * Credentials are ignored here, whereas the SDK client keeps them to authenticate its requests
     * to the cloud service.
     */
    public AipNlp(String appId, String apiKey, String secretKey)
    {
    }

    /**
     * options are ignored and nothing is sent to the cloud. Items come from local HanLP
     * segmentation and number patterns.
     */
    public JSONObject lexerCustom(String text, HashMap<String, Object> options)
    {
        JSONObject res = new JSONObject();
        if (text == null || text.isEmpty())
        {
            res.put("error_code", 282004);
            res.put("error_msg", "invalid parameter(s): text is empty");
            return res;
        }

        JSONArray items = new JSONArray();
        Segment segment = HanLP.newSegment("nshort").enableNameRecognize(true)
            .enablePlaceRecognize(true).enableOrganizationRecognize(true);
        Matcher m = NUMBER.matcher(text);
        int from = 0;
        while (m.find())
        {
            lexer(segment, text.substring(from, m.start()), items);
            items.put(item(m.group(), m.group(1) != null ? "MOB" : "PHONE"));
            from = m.end();
        }
        lexer(segment, text.substring(from), items);

        res.put("text", text);
        res.put("items", items);
        return res;
    }

    private static void lexer(Segment segment, String text, JSONArray items)
    {
        if (text.isEmpty())
            return;
        for (Term term : segment.seg(text))
        {
            String nature = term.nature.toString();
            String ne = nature.startsWith("nr") ? "PER" : nature.startsWith("ns") ? "LOC" : nature.startsWith("nt") ? "ORG" : "";
            items.put(item(term.word, ne));
        }
    }

    private static JSONObject item(String word, String ne)
    {
        JSONObject item = new JSONObject();
        item.put("item", word);
        item.put("ne", ne);
        return item;
    }
}
