/*
 * Turns an SVG text group that carries data-* attributes and nested svg, g and path markup into a
 * standard SVG text element. parse must run before toElement or toXml. It fills attributeMap,
 * textContent, dy, the skew and the line height from the markup. It then calls matrixOperation,
 * which folds position, rotation, the dy offset and the skew into one matrix transform. toElement
 * then writes one tspan per text line, and each tspan carries the collected attributes.
 */
package com.telvimex.media.service.svg;

import com.telvimex.media.service.util.MatrixUtil;
import com.telvimex.media.service.util.UnitUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.telvimex.kernel.util.Arrays;
import org.telvimex.kernel.util.Validates;

public class MediaSvgText extends MediaSvgElement
{
    private MediaSvgDocument mediaSvgDoc;
    /**
     * Set only by the two-argument constructor; when it is null, parse starts from the first g
     * child of document instead.
     */
    private Element node = null;

    /**
     * Presentation attributes keyed by SVG attribute name; parse fills it and toElement copies
     * every entry except transform onto each tspan.
     */
    private Map<String, String> attributeMap = new HashMap<>();

    private String textContent;

    /**
     * Vertical offset read from the inner group's transform, applied as a translation after the
     * rotation and before the skew.
     */
    private float dy = 0;
    /**
     * Either 0 or -15; it becomes -15 only when the path group has a transform containing exactly
     * skewX(-15).
     */
    private float skewXDeg = 0;
    /**
     * Distance in user units between the y positions of consecutive tspans.
     */
    private int lineHeight = 0;

    /**
     * svgCode is kept by the superclass, and obtainText takes the first data-text value found in
     * it.
     */
    public MediaSvgText(String svgCode)
    {
        super(svgCode);
    }
    
    public MediaSvgText(MediaSvgDocument mediaSvgDoc,Element node)
    {
        // No code string is passed, so obtainText later searches the owning document's svgCode,
        // located by this group's id.
        super(null);
        this.mediaSvgDoc = mediaSvgDoc;
        this.document = mediaSvgDoc.getDocument();
        this.node = node;
    }
    
    @Override
    public void parse()
    {
        Element g = node;
        if(g == null)
        {
            g = getChildNode(document, "g");
        }
        
        // A font-family entry is stored only when an installed font's face name equals this value;
        // otherwise the map has none.
        String fontfamily = g.getAttribute("data-fontfamily");
        dealFontFamily(fontfamily);
        
        String fontsize = g.getAttribute("data-fontsize");
        attributeMap.put("font-size", String.valueOf(UnitUtil.convert(fontsize)));
        
        // data-fontweight and data-lineheight must hold integer strings: getAttribute returns an
        // empty string for a missing attribute, which Integer.parseInt rejects with
        // NumberFormatException. Only the value 1 means bold.
        String fontWeight = Integer.parseInt(g.getAttribute("data-fontweight")) == 1 ? "bold" : "normal";
        attributeMap.put("font-weight", fontWeight);
    
        attributeMap.put("letter-spacing", g.getAttribute("data-letterspacing"));
    
        lineHeight = Integer.parseInt(g.getAttribute("data-lineheight"));
        
        obtainText(g);
        
        attributeMap.put("opacity", g.getAttribute("opacity"));
    
        String transform = g.getAttribute("transform");
        // matrixOperation reads the inherited tx, ty, deg, rx and ry at the end of parse, after
        // this call.
        analysis(transform);

        Element svg = getChildNode(g, "svg");
    
        // Stroke values come from the nested svg element and are stored only when non-empty, so
        // toElement adds them only then.
        String stroke = svg.getAttribute("stroke");
        if(Validates.isNotEmpty(stroke))
        {
            attributeMap.put("stroke", stroke);
        }
        
        String strokeWidth = svg.getAttribute("stroke-width");
        if(Validates.isNotEmpty(strokeWidth))
        {
            attributeMap.put("stroke-width", strokeWidth);
        }
        
        Element group = getChildNode(svg, "g");
        
        String nextTransform = group.getAttribute("transform");

        //再去获取解析dy属性
        int ind = nextTransform.indexOf(',');
        int ind1 = nextTransform.indexOf(')', ind);
        // dy is the text between the first comma and the next closing parenthesis; for
        // translate(0, 12.5) that gives 12.5.
        dy = Float.parseFloat(nextTransform.substring(ind + 1, ind1).trim());
        
        Element gpath = getChildNode(group, "g");
        NamedNodeMap gpathAttrs = gpath.getAttributes();
        // Any transform value containing skewX(-15) sets the skew; other skew angles leave it at
        // 0.
        for(int i =0; i < gpathAttrs.getLength(); i++)
        {
            Node attr = gpathAttrs.item(i);
            if(attr.getNodeName().equals("transform") && attr.getNodeValue().indexOf("skewX(-15)") != -1)
            {
                skewXDeg = -15;
            }
        }
    
        // White is used when the path carries no fill attribute.
        String fill = "#FFFFFF";
        Node path = getChildNode(gpath, "path");
        NamedNodeMap pathAttrs = path.getAttributes();
        for(int i =0; i < pathAttrs.getLength(); i++)
        {
            Node attr = pathAttrs.item(i);
            if(attr.getNodeName().equals("fill"))
            {
                fill = attr.getNodeValue();
            }
        }
        attributeMap.put("fill", fill);
        
        // A line child under the path group is taken as an underline.
        Node line = getChildNode(gpath, "line");
        if(line != null)
        {
            attributeMap.put("text-decoration", "underline");
        }
        
        // Runs last, once dy and skewXDeg are known.
        matrixOperation();
    }
    
    private void dealFontFamily(String fontFamily)
    {
        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = e.getAllFonts();
        // Every installed font is checked, so if several faces match, the last one's PostScript
        // name is stored.
        for(int i = 0; i < fonts.length; i++)
        {
            Font font = fonts[i];
            String fontName = font.getFontName();
            if(fontFamily.equals(fontName))
            {
                attributeMap.put("font-family", "'" + font.getPSName() + "'");
            }
        }
    }
    
    /**
     * The value ends at the next double quote, so the text is taken raw; toElement decodes its
     * entities.
     */
    private void obtainText(Element g)
    {
        // Given raw code, the first data-text value in the whole string is used, whatever element
        // it sits on.
        if(svgCode != null)
        {
            String before = "data-text=\"";
            String end = "\"";
            int ind = svgCode.indexOf(before);
            int ind1 = svgCode.indexOf(end, ind + before.length());
            textContent = svgCode.substring(ind+ before.length(), ind1);
            return;
        }
        
        String id = g.getAttribute("id");
        // The search starts at this group's id attribute, and the next data-text after it is
        // taken; for id="t1" ... data-text="Hi" the text is Hi.
        String starts = "id=\"" + id + "\"";
        
        // svgCode is null at this point because of the early return, so the owning document's code
        // is searched.
        String xml = (svgCode == null) ? mediaSvgDoc.svgCode : svgCode;
        int fromIndex = xml.indexOf(starts);
        String before = "data-text=\"";
        String end = "\"";
        int ind = xml.indexOf(before, fromIndex);
        int ind1 = xml.indexOf(end, ind + before.length());
        textContent = xml.substring(ind+ before.length(), ind1);
    }
    
    protected void matrixOperation()
    {
        // Each array is an SVG matrix a, b, c, d, e, f; m1 translates by tx, ty.
        float[] m1 = new float[]{
                1, 0, 0, 1, tx, ty
        };
    
        // Degrees to radians; with deg 90, cos is 0 and sin is 1, so m2 becomes 0, 1, -1, 0, rx,
        // ry.
        double theta = deg * 2 * Math.PI / 360;
    
        float[] m2 = new float[]{
                (float)Math.cos(theta), (float)Math.sin(theta), (float)-Math.sin(theta), (float)Math.cos(theta), rx, ry
        };
    
        // m2 followed by m3 rotates about the point rx, ry instead of the origin.
        float[] m3 = new float[]{
                1, 0, 0, 1, -rx, -ry
        };
        
        float[] m4 = new float[]{
                1, 0, 0, 1, 0, dy
        };
        
        theta = skewXDeg * 2 * Math.PI / 360;
        
        // The skew puts tan(theta) in the c slot; for -15 degrees that is about -0.268.
        float[] m5 = new float[]{
                1, 0, (float)Math.tan(theta), 1, 0, 0
        };
        
        // The five matrices are combined by MatrixUtil in the order m1 to m5, and the result is
        // written as a space-separated matrix() string.
        float[] flatmatrix = MatrixUtil.matrixMultiply(m1, m2, m3, m4, m5);
    
        String transform = "matrix(" + Arrays.toString(flatmatrix, " ") + ")";
        attributeMap.put("transform", transform);
    }
    
    @Override
    public Element toElement()
    {
        // Both transform and textContent come from parse, so it must have run first.
        Element text = document.createElement("text");
        
        // String.split drops trailing empty strings, so blank lines at the end produce no tspan.
        // The raw text's entities are decoded, &amp; last, as setTextContent escapes the text again.
        String[] lines = textContent.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").split("\n");
    
        text.setAttribute("transform", attributeMap.get("transform"));
        text.setAttribute("xml:space", "preserve");
        
        // Stroke values go on the text element here and again on each tspan, because the loop
        // below copies every key except transform.
        if(attributeMap.containsKey("stroke"))
        {
            text.setAttribute("stroke", attributeMap.get("stroke"));
        }
        
        if(attributeMap.containsKey("stroke-width"))
        {
            text.setAttribute("stroke-width", attributeMap.get("stroke-width"));
        }
    
        for(int i = 0; i < lines.length; i++)
        {
            Element tspan = document.createElement("tspan");
    
            // HashMap iteration order is unspecified, so the attribute order on each tspan can
            // differ between runs.
            for(String key : attributeMap.keySet())
            {
                if("transform".equals(key))
                {
                    continue;
                }
        
                tspan.setAttribute(key, attributeMap.get(key));
            }
            
            tspan.setAttribute("x", "0");
            // Each line starts at x 0 and sits lineHeight below the line before it; with
            // lineHeight 30 the third line gets y 60.
            tspan.setAttribute("y", String.valueOf(i * lineHeight));
            tspan.setTextContent(lines[i]);
            
            text.appendChild(tspan);
        }
        
        return text;
    }
    
    public String toXml()
    {
        // Goes through toElement, so parse must already have run.
        Element text = toElement();
        return super.toXml(text);
    }
}
