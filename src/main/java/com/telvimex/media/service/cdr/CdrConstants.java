/*
 * Names the integer codes this package passes to or compares with the CorelDRAW COM interface:
 * shape types, units, file filter codes, compression, ranges, segment and fill types,
 * anti-aliasing and image types. As interface fields they are implicitly public, static and final.
 * The int ones are compile-time constants, so they can serve as case labels, as in the shape
 * switch of CdrImport. Application takes its image type, anti-aliasing and compression values from
 * here when it builds export options. The two card doubles at the top are the only non-int
 * members.
 */
package com.telvimex.media.service.cdr;

public interface CdrConstants
{
	double CARD_WIDTH 				= 1086.614208d;
	double CARD_HEIGHT				= 661.417344d;
	
	/**
	 * Shape type codes, numbered 0 to 27 without gaps. The switch in CdrImport handles only the
	 * rectangle, ellipse, curve, bitmap and text values and skips the rest.
	 */
	int cdrNoShape 					= 0; 
	int cdrRectangleShape 			= 1; 
	int cdrEllipseShape 			= 2; 
	int cdrCurveShape 				= 3; 
	int cdrPolygonShape 			= 4; 
	int cdrBitmapShape 				= 5; 
	int cdrTextShape 				= 6; 
	int cdrGroupShape 				= 7; 
	int cdrSelectionShape 			= 8; 
	int cdrGuidelineShape 			= 9;
	int cdrBlendGroupShape 			= 10;
	int cdrExtrudeGroupShape 		= 11;
	int cdrOLEObjectShape 			= 12;
	int cdrContourGroupShape 		= 13;
	int cdrLinearDimensionShape 	= 14;
	int cdrBevelGroupShape 			= 15;
	int cdrDropShadowGroupShape 	= 16;
	int cdr3DObjectShape 			= 17;
	int cdrArtisticMediaGroupShape 	= 18;
	int cdrConnectorShape 			= 19;
	int cdrMeshFillShape 			= 20;
	int cdrCustomShape 				= 21;
	int cdrCustomEffectGroupShape 	= 22;
	int cdrSymbolShape 				= 23;
	int cdrHTMLFormObjectShape 		= 24;
	int cdrHTMLActiveObjectShape 	= 25;
	int cdrPerfectShape 			= 26;
	int cdrEPSShape 				= 27;

	
	
	
	/**
	 * Unit codes 0 to 5.
	 */
	int cdrTenthMicron			= 0;
	int cdrInch					= 1;
	int cdrFoot					= 2;
	int cdrMillimeter			= 3;
	int cdrCentimeter			= 4;
	int cdrPixel				= 5;

	/**
	 * File filter codes. Several names share a value: cdrCPT, cdrCPT9, cdrCPT10 and cdrCPT11 are
	 * all 1808, cdrAI9 and cdrPDF are both 1333, and cdrEPS and cdrPSEncapsulated are both 1289. A
	 * value therefore cannot be mapped back to a single name, and a switch that lists two equal
	 * names does not compile.
	 */
	int cdrAutoSense			= 0;
	int cdr3DMF					= 1559;
	int cdrAI					= 1305;
	int cdrAI9					= 1333;
	int cdrAT1					= 1303;
	int cdrAVI					= 1536;
	int cdrBMP					= 769;
	int cdrCAL					= 800;
	int cdrCDR					= 1795;
	int cdrCDT					= 1800;
	int cdrCDX					= 1796;
	int cdrCGM					= 1280;
	int cdrCLK					= 1802;
	int cdrCMX5					= 1794;
	int cdrCMX6					= 1793;
	int cdrCPT					= 1808;
	int cdrCPT10				= 1808;
	int cdrCPT11				= 1808;
	int cdrCPT8					= 1799;
	int cdrCPT9					= 1808;
	int cdrCPX					= 1797;
	int cdrCUR					= 785;
	int cdrDCS					= 801;
	int cdrDOC					= 2068;
	int cdrDRW					= 1339;
	int cdrDSF					= 1339;
	int cdrDWG					= 1328;
	int cdrDXF					= 1296;
	int cdrEMF					= 1300;
	int cdrEPS					= 1289;
	int cdrEPSPhotoPaint		= 804;
	int cdrEXE					= 786;
	int cdrFH					= 1344;
	int cdrFMV					= 1329;
	int cdrFPX					= 806;
	int cdrGEM					= 1284;
	int cdrGIF					= 773;
	int cdrGIFAnimation			= 1558;
	int cdrHPGL					= 1281;
	int cdrHTML					= 1557;
	int cdrICO					= 784;
	int cdrIMG					= 787;
	int cdrJP2					= 820;
	int cdrJPC					= 821;
	int cdrJPEG					= 774;
	int cdrJPG2000Import		= 818;
	int cdrMAC					= 791;
	int cdrMacWord5				= 2052;
	int cdrMET					= 1291;
	int cdrMIF					= 2165;
	int cdrNAP					= 1292;
	int cdrOS2BMP				= 792;
	int cdrPAT					= 1801;
	int cdrPCD					= 775;
	int cdrPCX					= 770;
	int cdrPDF					= 1333;
	int cdrPIC					= 1334;
	int cdrPICT					= 1293;
	int cdrPLT					= 1281;
	int cdrPNG					= 802;
	int cdrPP4					= 789;
	int cdrPP5					= 803;
	int cdrPPF					= 819;
	int cdrPPT					= 1548;
	int cdrPSD					= 788;
	int cdrPSEncapsulated		= 1289;
	int cdrPSInterpreted		= 1290;
	int cdrQTM					= 1542;
	int cdrQTVR					= 1560;
	int cdrQuattroPro			= 2067;
	int cdrRIFF					= 807;
	int cdrRTF					= 2053;
	int cdrSAM					= 2063;
	int cdrSCT					= 776;
	int cdrSHW					= 1806;
	int cdrSVG					= 1345;
	int cdrSVGZ					= 1347;
	int cdrSWF					= 1343;
	int cdrTGA					= 771;
	int cdrTIFF					= 772;
	int cdrTTF					= 1302;
	int cdrTXT					= 2048;
	int cdrVSD					= 1315;
	int cdrWI					= 793;
	int cdrWKS					= 2066;
	int cdrWMF					= 1294;
	int cdrWord2				= 2050;
	int cdrWord55				= 2051;
	int cdrWord95				= 2049;
	int cdrWord2000				= 2068;
	int cdrWP4					= 2058;
	int cdrWP50					= 2057;
	int cdrWP51					= 2056;
	int cdrWP9					= 2055;
	int cdrWPD					= 2055;
	int cdrWPG					= 1287;
	int cdrWPM					= 2166;
	int cdrWS4					= 2164;
	int cdrWS6					= 2163;
	int cdrWS7					= 2060;
	int cdrWS2000				= 2061;
	int cdrWSD					= 2061;
	int cdrWSW					= 2059;
	int cdrWVL					= 793;
	int cdrXCF					= 816;
	int cdrXLS					= 2064;
	int cdrXPM					= 809;
	int cdrXY					= 2062;
	int cdrCSL					= 1810;
	int cdrDES					= 1805;
	int cdrPSP					= 822;
	int cdrRAW					= 823;
	int cdrCGZ					= 2315;
	int cdrCMX64				= 1811;
	int cdrPUB					= 1349;

	/**
	 * Compression codes. cdrCompressionRLE_LW and cdrCompressionZIP are both 7. Both export option
	 * builders use cdrCompressionNone.
	 */
	int cdrCompressionNone		= 0;
	int cdrCompressionLZW		= 1;
	int cdrCompressionPackBits	= 2;
	int cdrCompressionHuffman	= 3;
	int cdrCompressionCCITT3_1d	= 4;
	int cdrCompressionCCITT3_2d	= 5;
	int cdrCompressionCCITT4	= 6;
	int cdrCompressionRLE_LW	= 7;
	int cdrCompressionZIP		= 7;
	int cdrCompressionJPEG		= 8;

	/**
	 * Range codes 0 to 2.
	 */
	int cdrAllPages				= 0;
	int cdrCurrentPage			= 1;
	int cdrSelection			= 2;

	/**
	 * Segment type codes 0 to 2.
	 */
	int cdrLineSegment			= 0;
	int cdrCurveSegment			= 1;
	int cdrMixedSegments		= 2;

	/**
	 * Fill type codes; only no fill and uniform fill are named.
	 */
	int cdrNoFill				= 0;
	int cdrUniformFill			= 1;

	/**
	 * Anti-aliasing codes. Both export option builders use cdrNormalAntiAliasing.
	 */
	int cdrNoAntiAliasing		= 0;
	int cdrNormalAntiAliasing	= 1;
	int cdrSupersampling		= 2;

	/**
	 * Image type codes 0 to 10. Both export option builders use cdrRGBColorImage.
	 */
	int cdrBlackAndWhiteImage	= 0;
	int cdr16ColorsImage		= 1;
	int cdrGrayscaleImage		= 2;
	int cdrPalettedImage		= 3;
	int cdrRGBColorImage		= 4;
	int cdrCMYKColorImage		= 5;
	int cdrDuotoneImage			= 6;
	int cdrLABImage				= 7;
	int cdrCMYKMultiChannelImage= 8;
	int cdrRGBMultiChannelImage	= 9;
	int cdrSpotMultiChannelImage= 10;
}
