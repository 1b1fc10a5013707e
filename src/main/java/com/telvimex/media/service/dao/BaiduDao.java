/*
 * Wraps two Baidu AI SDK services: lexical analysis, which pulls entities such as names, phones,
 * addresses and companies out of card text, and general OCR, which reads text lines from an image.
 * Credentials come from the "baidu" configuration section and are read once when the class loads.
 * parseText groups the recognised words by entity tag, and parseText2 turns that map into
 * "label:value" strings for the five registered tags. Each call creates a new SDK client, so there
 * is no shared client state.
 */
package com.telvimex.media.service.dao;

import com.baidu.aip.nlp.AipNlp;
import com.baidu.aip.ocr.AipOcr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.util.Lists;
import org.telvimex.kernel.util.Validates;
import org.telvimex.kernel.util.consts.Str;

public class BaiduDao {
    public static final String APP_ID = Global.getString("baidu", "appId", "YOUR_APP_ID");
    public static final String API_KEY = Global.getString("baidu", "appKey", "YOUR_API_KEY");
    public static final String SECRET_KEY = Global.getString("baidu", "appSecret", "YOUR_SECRET_KEY");

    
   /**
    * Each constant pairs an entity tag returned by the lexer with the label used in parseText2's
    * output. dataMap indexes them by tag.
    */
   public static final Str NAME = new Str("PER", "姓名");
   public static final Str MOBILE = new Str("MOB", "手机");
   public static final Str PHONE = new Str("PHONE", "固定电话");
   public static final Str ADDR = new Str("LOC", "公司地址");
   public static final Str ORG = new Str("ORG", "公司名称");
   public static final Map<String,Str> dataMap = new HashMap<>();
   
   static
   {
      dataMap.put(NAME.value(), NAME);
      dataMap.put(MOBILE.value(), MOBILE);
      dataMap.put(PHONE.value(), PHONE);
      dataMap.put(ADDR.value(), ADDR);
      dataMap.put(ORG.value(), ORG);
   }
   
   /**
    * 文本解析
    * @param text
    * @return
    * @throws Exception 
    */
   public static Map<String,List<String>> parseText(String text) throws Exception
   {
       // 初始化一个AipNlp
       AipNlp client = new AipNlp(APP_ID, API_KEY, SECRET_KEY);
       // 返回数据
       Map<String,List<String>> map = new HashMap<>();
       // 过滤空格
       text = text.replace(" ", "");
       // Line breaks become "/" separators. CRLF is replaced before LF so that a Windows line
       // break turns into one slash and not "\r/".
       text = text.replace("\r\n", "/");
       text = text.replace("\n", "/");
       
       // 调用接口
       JSONObject res = client.lexerCustom(text, null);
       
       // 系统报错
       if(res.has("error_code"))
           throw new Exception("百度词法分析接口调用失败："+res.getString("error_msg"));

       // Builds a map from entity tag to the words that carry it, in response order. Tokens with
       // an empty tag are skipped. For example, the items {ne:PER,item:A}, {ne:"",item:B} and
       // {ne:PER,item:C} give {PER:[A,C]}.
       JSONArray arr = res.getJSONArray("items");
       for(int i=0;i<arr.length();i++)
       {
          JSONObject item = arr.getJSONObject(i);
          String key = item.getString("ne").trim();
          // 关键字为空，则不处理
          if(Validates.isEmpty(key))
             continue;
          
          String value = item.getString("item");
          if(map.containsKey(key))
             map.get(key).add(value);
          else
          {
             List<String> list = new ArrayList<>();
             list.add(value);
             map.put(key, list);
          }
       }
       return map;
   }
   
   /**
    * 文本解析
    * @param text
    * @return
    * @throws Exception 
    */
   public static List<String> parseText2(String text) throws Exception
   {
      Map<String,List<String>> map = parseText(text);
      List<String> dataList = new ArrayList<>();
      // Iteration follows HashMap order, so the order of the output lines is not fixed.
      for(String key : map.keySet())
      {
         List<String> list = map.get(key);
         // Address fragments are all combined through Lists.toString with an empty separator
         // argument. Every other registered tag keeps only its first word.
         if(ADDR.value().equals(key))
            dataList.add(ADDR.desc()+":"+Lists.toString(list, ""));
         else
         {
            // 未登记的实体类型不处理
            Str type = dataMap.get(key);
            if(type == null)
               continue;
            dataList.add(type.desc()+":"+list.get(0));
         }
      }
      return dataList;
   }
   
   /**
    * 图片解析
    * @param path
    * @return
    * @throws Exception 
    */
   public static List<String> generalOcr(String path) throws Exception
   {
       // 初始化一个AipOcr
       AipOcr client = new AipOcr(APP_ID, API_KEY, SECRET_KEY);
       // 可选：设置网络连接参数
       client.setConnectionTimeoutInMillis(2000);
       // Connections time out after 2 s and socket reads after 60 s. SDK errors come back as an
       // error_code in the JSON, which is turned into an exception.
       client.setSocketTimeoutInMillis(60000);

       // 调用接口
       JSONObject res = client.basicGeneral(path,new HashMap<String, String>());
       // 系统报错
       if(res.has("error_code"))
           throw new Exception("百度普通识别图片别接口调用失败："+res.getString("error_msg"));

       // Returns one string per recognised text line, in the order of the response's words_result
       // array.
       JSONArray arr = res.getJSONArray("words_result");
       List<String> dataList = new ArrayList<>();
       for(int i=0;i<arr.length();i++)
       {
          JSONObject item = arr.getJSONObject(i);
          dataList.add(item.getString("words"));
       }
       return dataList;
   }
   

    /**
     * Manual run that performs OCR on a fixed local image path and prints the lines.
     */
    public static void main(String[] args) throws Exception
    {
       String path = "D:\\111.png";
       List<String> list = generalOcr(path);
       System.out.println(list);
    }

}
