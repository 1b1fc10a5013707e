// Stand-in for the Baidu AI cloud general text recognition (Baidu AIP Java SDK): hands the picture
// on to the `tesseract` command (Chinese and English) and answers as the cloud does.
package com.baidu.aip.ocr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AipOcr
{
    private int socketTimeout = 60000;

    /**
     * Credentials are ignored here, whereas the SDK client keeps them to authenticate its requests
     * to the cloud service.
     */
    public AipOcr(String appId, String apiKey, String secretKey)
    {
    }

    /** No connection is made to a local command; kept as the cloud client has it. */
    public void setConnectionTimeoutInMillis(int timeout)
    {
    }

    /** Longest wait for the recognition to finish. */
    public void setSocketTimeoutInMillis(int timeout)
    {
        socketTimeout = timeout;
    }

    /**
     * options are ignored and nothing is sent to the cloud. The picture path goes to a local
     * tesseract command, so results depend on that program being installed.
     */
    public JSONObject basicGeneral(String image, HashMap<String, String> options)
    {
        if (image == null || !new File(image).isFile())
            return error(216200, "empty image");

        Path out = null, err = null;
        try
        {
            out = Files.createTempFile("ocr", ".txt");
            err = Files.createTempFile("ocr", ".log");
            Process p = new ProcessBuilder("tesseract", image, "stdout", "-l", "chi_sim+eng")
                .redirectOutput(out.toFile()).redirectError(err.toFile()).start();
            if (!p.waitFor(socketTimeout > 0 ? socketTimeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS))
            {
                p.destroyForcibly();
                return error(282000, "internal error: recognition timed out");
            }
            if (p.exitValue() != 0)
                return error(216201, "image format error: " + Files.readString(err, StandardCharsets.UTF_8).trim());

            JSONArray words = new JSONArray();
            for (String line : Files.readAllLines(out, StandardCharsets.UTF_8))
            {
                line = line.replace("\f", "").trim();
                if (!line.isEmpty())
                    words.put(new JSONObject().put("words", line));
            }
            JSONObject res = new JSONObject();
            res.put("words_result", words);
            res.put("words_result_num", words.length());
            return res;
        }
        catch (Exception e)
        {
            return error(282000, "internal error: " + e.getMessage());
        }
        finally
        {
            try
            {
                if (out != null) Files.deleteIfExists(out);
                if (err != null) Files.deleteIfExists(err);
            }
            catch (Exception e)
            {
            }
        }
    }

    private static JSONObject error(int code, String msg)
    {
        JSONObject res = new JSONObject();
        res.put("error_code", code);
        res.put("error_msg", msg);
        return res;
    }
}
