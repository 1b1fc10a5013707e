/*
 * Holds the text and font settings of one text fragment read from a COM dispatch and writes them
 * out as an SVG tspan element. The constructor passes the dispatch to the superclass and runs
 * parse() at once. This class's parseComposite step releases the COM dispatch, so the dispatch
 * cannot be used after construction. The getters fill in fallbacks for an unset font or a very
 * small size, and toString reads the same getters, so the markup always has a font family and a
 * usable size.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.telvimex.media.service.util.UnitUtil;

/**
 * 文本片段，输出为SVG的tspan节点
 */
public class TextRange extends CdrDispatch
{
   //@formatter:off
   private String       text;                // 文字内容
   private String       font;                // 字体
   private float        wordSpacing;         // 单词间距
   private float        lineSpacing;         // 行间距
   private float        size;                // 字体大小，单位为磅(pt)
   private int          alignment;           // 对齐方式
   private int          charSet;             // 字符集
   private int          underline;           // 下划线
   private boolean      italic;              // 是否为斜体
   private boolean      bold;                // 是否为粗体

   /**
    * Parsing happens inside the constructor, so every instance has already read and released its
    * dispatch by the time the caller gets it.
    */
   public TextRange(Application application, Dispatch dispatch)
   {
      super(application, dispatch);
      
      parse();
   }

   @Override
   protected void parseComposite()
   {
      // Releases the underlying COM object once parsing has finished. Any later call through this
      // dispatch would act on a released reference.
      dispatch.safeRelease();
   }
   

   public String getText()
   {
      return text;
   }

   public void setText(String text)
   {
      this.text = text;
   }

   public String getFont()
   {
      // A null font falls back to a fixed default family, so toString never writes a font-family
      // of "null".
      if(font == null)
      {
         return "微软雅黑";
      }
      return this.font;
   }

   public void setFont(String font)
   {
      this.font = font;
   }

   public float getWordSpacing()
   {
      return this.wordSpacing;
   }

   public void setWordSpacing(float wordSpacing)
   {
      this.wordSpacing = wordSpacing;
   }

   public float getLineSpacing()
   {
      return this.lineSpacing;
   }

   public void setLineSpacing(float lineSpacing)
   {
      this.lineSpacing = lineSpacing;
   }

   public float getSize()
   {
      // Any size under 5 pt, including the unset default of 0, is reported as 10 pt. For example,
      // a stored size of 3 is reported as 10, while a stored 12 stays 12.
      if (size < 5)
      {
          return 10;
      }
      return this.size;
   }

   public void setSize(float size)
   {
      this.size = size;
   }

   public int getAlignment()
   {
      return this.alignment;
   }

   public void setAlignment(int alignment)
   {
      this.alignment = alignment;
   }

   public int getCharSet()
   {
      return this.charSet;
   }

   public void setCharSet(int charSet)
   {
      this.charSet = charSet;
   }

   public int getUnderline()
   {
      return this.underline;
   }

   public void setUnderline(int underline)
   {
      this.underline = underline;
   }

   public boolean isItalic()
   {
      return this.italic;
   }

   public void setItalic(boolean italic)
   {
      this.italic = italic;
   }

   public boolean isBold()
   {
      return this.bold;
   }

   public void setBold(boolean bold)
   {
      this.bold = bold;
   }
   
   
   
   @Override
   public String toString()
   {
      StringBuffer strb = new StringBuffer();
      // The font size goes through the getter and then UnitUtil.point2pixel with 300, so fallback
      // sizes are converted too. Spacing values are written exactly as stored. The font name and
      // the text are escaped, while the numbers need no escaping.
      strb.append("<tspan ").append("font-family=\"").append(escapeXml(getFont())).append("\" ")
          .append("font-size=\"").append(UnitUtil.point2pixel(getSize(), 300)).append("\" ")
          .append("word-spacing=\"").append(this.wordSpacing).append("\" ")
          .append("line-spacing=\"").append(this.lineSpacing).append("\" ")
          .append(">").append(escapeXml(this.text)).append("</tspan>");
      return strb.toString();
   }
   
   /**
    * 转义为XML文本和属性值，同Shape中的data-text
    */
   private static String escapeXml(String value)
   {
      // String.valueOf turns a null text into the literal "null". The ampersand is replaced first
      // so that the entities added afterwards are not escaped a second time. For example, a<"b
      // becomes a&lt;&quot;b. Only &, < and the double quote are replaced, and that is enough for
      // values placed inside double-quoted attributes.
      return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
   }
   
   
}
