package norbelio.wbd.widgets;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import norbelio.wbd.CodeInserterList;
import norbelio.wbd.JavascriptCodeInserter;
import norbelio.wbd.Navpoint;
import norbelio.wbd.SnippetParam;
import norbelio.wbd.StylesheetCodeInserter;
import norbelio.wbd.UsesPageData;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdNavPointProperty;
import norbelio.wbd.WbdRenderHelper;
import norbelio.wbd.WbdSizeInfo;
import norbelio.wbd.WbdStringProperty;
import norbelio.wbd.WbdWidget;
import norbelio.wbd.WbdWidgetController;
import norbelio.wbd.WidgetHelper;

public class BillboardWidget extends WbdWidgetController implements UsesPageData
{
	private static final String WIDGET_FILE = "billboard";
	private static final String ICON_IMAGE = "/ttsvr/norbelio/wbd/toolboxV8/billboard.png";
	/**
	 * A private method to render the widget
	 */
	private void renderWidget(WbdGenerator generator, WbdWidget instance,
			UimHelper ud, WbdRenderHelper buf, WbdGenerator.GenerationMode renderMode) throws WbdException
	{
		String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), "");
		String navpointId = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navpointId"), "");
		String buttonTop = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonTop"), "190px");
		String buttonRight = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonRight"), "20px");
		String buttonBottom = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonBottom"), "0px");
		String buttonLeft = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonLeft"), "0px");
		// Used in every element id and handler name, so slides from different billboards on one
		// page stay distinct.
		String uniqueId = WidgetHelper.getDefaultIfEmpty(instance.getIdWithinRootWidget().toString(), "");
		// In production an empty width or height falls back to 0px. Design and preview fall back
		// to 539px and 226px instead.
		String wrapperWidth = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "wrapperWidth"), "0px");
		String wrapperHeight = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "wrapperHeight"), "0px");
		
		String arrowTop = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowTop"), "100px");
		String arrowRight = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowRight"), "6px");
		String arrowBottom = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowBottom"), "0px");
		String arrowLeft = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowLeft"), "6px");
		
		WbdLibrary webdesignProject = generator.getProject();
		Navpoint np=webdesignProject.findNavPoint(navpointId,true);
		XData billboardXml = null;
		try
		{
			switch(renderMode)
			{
			// Only this branch fetches page data through ud. The designer and preview entry points
			// pass a null ud and render in DESIGN mode.
			case PRODUCTION:
				// With no reference navpoint or no section name, production output is empty.
				if(np!=null&&pageDataSection.length()>0)
				{
					Xpc xpc = ud.getXpc();
					xpc.start("norbelio.wbd.getPagedata", "select");
					xpc.attrib("pageDataNavPoint", navpointId);// saves the reference navPoint id in xpc
					xpc.attrib("pageDataSection", pageDataSection);// saves the billboard data section name to xpc
					
					billboardXml = xpc.run();// runs xpc and the result will be the page data section XML
					
					//The XML might contain more than one element, so extract them into an array of nodes
					XNodes adList = billboardXml.getNodes("/*/billboard");
	
					String htmlContainer = "";
					Integer imgCtr = 0;
					StringBuilder sb1 = new StringBuilder();
					StringBuilder sb2 = new StringBuilder();
					// Taken before the loop, this counts the entries that are rendered, as
					// getCodeInserters does for the script. The button row and the wrap-around
					// arrows use it as the highest slide number.
					int totalCtr = 0;
					while(adList.next())
					{
						if(isShown(adList))
							totalCtr++;
					}
					adList.first();
					while(adList.next())//Loop through each element and extract out the value of each element
					{
						
	
						String cropImage = WidgetHelper.getDefaultIfEmpty(adList.getText("cropImage"), "");
						String imgSrc = WidgetHelper.getDefaultIfEmpty(adList.getText("imageSrc"), "");
						String altText = WidgetHelper.getDefaultIfEmpty(adList.getText("alt"), "");
	
						if(cropImage.length()>0||imgSrc.length()>0)// render if cropImage or imgSrc is not empty
						{
							
	
							String navPointId = WidgetHelper.getDefaultIfEmpty(adList.getText("navPointId"), "");
							String targetURL = WidgetHelper.getDefaultIfEmpty(adList.getText("url"), "");
	
							// An entry with an image but neither a navPointId nor a url produces
							// no markup at all and uses up no number.
							if(navPointId.length()>0||targetURL.length()>0)//Start rendering html if either navpoint id or url is not empty
							{
								// The counter advances only for rendered entries, so the
								// img/slideshow ids run 1..totalCtr with no gap.
								imgCtr++;
								
								
	
								// An explicit imageSrc always takes precedence. The crop widget's
								// image URL is used only when imageSrc is empty.
								if(cropImage.length()>0&&imgSrc.length()<=0)//if only cropImage is not empty, use the image source of the crop widget
								{
									imgSrc = WidgetHelper.getCropImageUrl(generator, cropImage);
								}
	
								// An explicit url always takes precedence. The navpoint's URL is
								// looked up only when url is empty.
								if(navPointId.length()>0&&targetURL.length()<=0)//if navpoint id is not empty and url is empty, get url of the reference navpoint
								{
									targetURL = generator.navpointUrlWithoutAutomaticParameters(ud, navPointId);
								}
								
								// Every value below is placed inside single-quoted attributes.
								// Escaping the apostrophe keeps a value such as "it's" from ending
								// the attribute early. Only these three values are passed through
								// escapeAttribute.
								targetURL = escapeAttribute(targetURL);
								imgSrc = escapeAttribute(imgSrc);
								altText = escapeAttribute(altText);
								
								// hidden image layer: id = img + uniqueId + imgCtr
								sb1.append("<div class='stayput' id='img"+uniqueId+imgCtr+"' style='display:none; position:absolute; z-index:100'>"
										+ "<a href='"+targetURL+"'>"
										+ "<img src='"+imgSrc+"' alt='"+altText+"' width='"+wrapperWidth+"' height='"+wrapperHeight+"' border='0' /></a>"); // draw a billboard div  
								sb1.append("<div class='btnMainContainer'>");
								sb1.append("<div style='margin: "+arrowTop+" "+arrowRight+" "+arrowBottom+" "+arrowLeft+";'>");
	
								// With one entry imgCtr equals totalCtr, so the first branch is
								// skipped and the second branch applies. From the first slide the
								// two arrows go to slide 2 and wrap round to the last slide. From
								// the last slide they go back to 1 and to the previous one.
								if( (imgCtr==1)&&(imgCtr<totalCtr))
								{
									// The handler name carries uniqueId, the same value passed to
									// billboard.js in getCodeInserters. This lets several
									// billboards on one page each call their own function.
									sb1.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (imgCtr + 1) + "')\">");
									sb1.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
									sb1.append("</div>");
									sb1.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+totalCtr+"')\">");
									sb1.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
									sb1.append("</div>");
	
								}
								else if(imgCtr==totalCtr)
								{
									sb1.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (1) + "')\">");
									sb1.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
									sb1.append("</div>");
									sb1.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+(imgCtr-1)+"')\">");
									sb1.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
									sb1.append("</div>");
								}
								else
								{
									sb1.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (imgCtr + 1) + "')\">");
									sb1.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
									sb1.append("</div>");
									sb1.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+(imgCtr-1)+"')\">");
									sb1.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
									sb1.append("</div>");
	
								}
								sb1.append("</div>");
								sb1.append("</div>");
							
	
								//buttons; the button of the current image is btnSelected, the others are btn
								sb1.append("<div id='btnMainContainer"+uniqueId+imgCtr+"' class='btnMainContainer'>");
								sb1.append("<div id='btnContainer"+uniqueId+imgCtr+"' class='btnContainer' style='margin:"+buttonTop+" "+buttonRight+" "+buttonBottom+" "+buttonLeft+";'>");
	
								// One button per position 1..totalCtr inclusive. Only the button
								// for the current position gets the btnSelected class.
								for(int i=1; i<=totalCtr; i++)
								{
									if(imgCtr==i)
									{
										sb1.append("<div id='btn"+uniqueId+i+"' class='btnSelected' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + i + "')\">"
												+ "<h6><a>"+i+"</a></h6>"
												+ "</div>");
									}
									else
									{
										sb1.append("<div id='btn"+uniqueId+i+"' class='btn' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + i + "')\">"
												+ "<h6><a>"+i+"</a></h6>"
												+ "</div>");
									}
	
								}
								sb1.append("</div>");
								sb1.append("</div>");
								sb1.append("</div>");
	
								//div with slideshow works like an image infront; if this is the first image it will render as display block while the rest are display none
								if(imgCtr==1)
								{
									sb2.append("<div id='slideshow"+uniqueId+imgCtr+"' class='stayput' style='display: block'>"
											+ "<div><a href='"+targetURL+"'><img src='"+imgSrc+"' alt='"+altText+"' width='"+wrapperWidth+"' height='"+wrapperHeight+"' border='0' /></a></div>");// draw a billboard div  
									sb2.append("<div class='btnMainContainer'>");
									sb2.append("<div style='margin: "+arrowTop+" "+arrowRight+" "+arrowBottom+" "+arrowLeft+";'>");
	
	
									if( (imgCtr==1)&&(imgCtr<totalCtr))
									{
										sb2.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (imgCtr + 1) + "')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
										sb2.append("</div>");
										sb2.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+totalCtr+"')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
										sb2.append("</div>");
	
									}
									else if(imgCtr==totalCtr)
									{
										sb2.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (1) + "')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
										sb2.append("</div>");
										sb2.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+(imgCtr-1)+"')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
										sb2.append("</div>");
									}
									else
									{
										sb2.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (imgCtr + 1) + "')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
										sb2.append("</div>");
										sb2.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+(imgCtr-1)+"')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
										sb2.append("</div>");
	
									}
									sb2.append("</div>");
									sb2.append("</div>");
	
	
									//buttons
									sb2.append("<div id='btnMainContainer"+uniqueId+imgCtr+"' class='btnMainContainer'>");
									sb2.append("<div id='btnContainer"+uniqueId+imgCtr+"' class='btnContainer' style='margin:"+buttonTop+" "+buttonRight+" "+buttonBottom+" "+buttonLeft+";'>");
	
									for(int i=1; i<=totalCtr; i++)
									{
										if(imgCtr==i)
										{
											sb2.append("<div id='btn"+uniqueId+i+"' class='btnSelected' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + i + "')\">"
													+ "<h6>"+i+"</h6>"
													+ "</div>");
										}
										else
										{
											sb2.append("<div id='btn"+uniqueId+i+"' class='btn' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + i + "')\">"
													+ "<h6>"+i+"</h6>"
													+ "</div>");
										}
	
									}
									sb2.append("</div>");
									sb2.append("</div>");
									sb2.append("</div>");
								}
								else
								{
									sb2.append("<div id='slideshow"+uniqueId+imgCtr+"' class='stayput' style='display: none'>"
											+ "<div><a href='"+targetURL+"'><img src='"+imgSrc+"' alt='"+altText+"' width='"+wrapperWidth+"' height='"+wrapperHeight+"' border='0' /></a></div>");// draw a billboard div  
									sb2.append("<div class='btnMainContainer'>");
									sb2.append("<div style='margin: "+arrowTop+" "+arrowRight+" "+arrowBottom+" "+arrowLeft+";'>");
	
									if((imgCtr==1)&&(imgCtr<totalCtr))
									{
										sb2.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (imgCtr + 1) + "')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
										sb2.append("</div>");
										sb2.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+totalCtr+"')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
										sb2.append("</div>");
									}
									else if(imgCtr==totalCtr)
									{
										sb2.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (1) + "')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
										sb2.append("</div>");
										sb2.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+(imgCtr-1)+"')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
										sb2.append("</div>");
									}
									else
									{
										sb2.append("<div class='arrowRight' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + (imgCtr + 1) + "')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowLeft.png'/>");
										sb2.append("</div>");
										sb2.append("<div class='arrowLeft' onclick=\"setDisplay"+uniqueId+"('img"+uniqueId+(imgCtr-1)+"')\">");
										sb2.append("<img src='/ttsvr/norbelio/widgets/billboard/arrowRight.png'/>");
										sb2.append("</div>");
									}
									sb2.append("</div>");
									sb2.append("</div>");
	
	
									//buttons
									sb2.append("<div id='btnMainContainer"+uniqueId+imgCtr+"' class='btnMainContainer'>");
									sb2.append("<div id='btnContainer"+uniqueId+imgCtr+"' class='btnContainer' style='margin:"+buttonTop+" "+buttonRight+" "+buttonBottom+" "+buttonLeft+";'>");
	
									for(int i=1; i<=totalCtr; i++)
									{
										if(imgCtr==i)
										{
											sb2.append("<div id='btn"+uniqueId+i+"' class='btnSelected' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + i + "')\">"
													+ "<h6>"+i+"</h6>"
													+ "</div>");
										}
										else
										{
											sb2.append("<div id='btn"+uniqueId+i+"' class='btn' onclick=\"setDisplay"+uniqueId+"('img" + uniqueId + i + "')\">"
													+ "<h6>"+i+"</h6>"
													+ "</div>");
										}
	
									}
									sb2.append("</div>");
									sb2.append("</div>");
									sb2.append("</div>");
								}
							}
						}
					}
					// wrapping all elements in one div
					
					if(adList.getNumNodes() > 0)
						htmlContainer = "<div class='billboardWrapper' style='width:"+wrapperWidth+";"+"height:"+wrapperHeight+";'>"						
						+"<div id='imgContainer"+uniqueId+"'>"+sb1.toString()+"</div>"+sb2.toString()+"</div>";
					
					// output the buffer
					buf.append(htmlContainer);
				}
				break;
			// Design and preview never fetch page data. They render the static snippet instead.
			case DESIGN:
			default:
				if(np!=null&&pageDataSection.length()>0)
				{
				

					//page data is not fetched at design or preview time; render the snippet instead
					SnippetParam[] htmlParams = {
							new SnippetParam("wrapperWidth", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "wrapperWidth"), "539px")),
							new SnippetParam("wrapperHeight", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "wrapperHeight"), "226px")),
							new SnippetParam("buttonTop", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonTop"), "190px")),
							new SnippetParam("buttonRight", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonRight"), "20px")),
							new SnippetParam("buttonBottom", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonBottom"), "0px")),
							new SnippetParam("buttonLeft", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "buttonLeft"), "0px")),
							
							new SnippetParam("arrowTop", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowTop"), "100px")),
							new SnippetParam("arrowRight", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowRight"), "6px")),
							new SnippetParam("arrowBottom", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowBottom"), "0px")),
							new SnippetParam("arrowLeft", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "arrowLeft"), "6px"))

					};
					
					buf.renderSnippet(generator, instance, WIDGET_FILE + ".html", htmlParams); 
				}
				else
				{
					// Shown in design and preview whenever the navpoint cannot be found or the
					// section name is empty.
					buf.append("The following properties are required (NavPointId & pageDataSection)");
				}
				break;
			}
		} catch(Exception ex)
		{
			// Any failure, including errors from the page data call, surfaces as a WbdException.
			// The cause is carried only as text in the message.
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
	}
	
	/**
	 * True if the billboard entry at the cursor is rendered: it has a cropImage or imageSrc, and a
	 * navPointId or url.
	 */
	private static boolean isShown(XNodes ad)
	{
		return (WidgetHelper.getDefaultIfEmpty(ad.getText("cropImage"), "").length()>0||WidgetHelper.getDefaultIfEmpty(ad.getText("imageSrc"), "").length()>0)
				&&(WidgetHelper.getDefaultIfEmpty(ad.getText("navPointId"), "").length()>0||WidgetHelper.getDefaultIfEmpty(ad.getText("url"), "").length()>0);
	}

	/**
	 * Encode a value for use inside a quoted HTML attribute
	 */
	private static String escapeAttribute(String value)
	{
		StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Get label of the widget that will be shown in the designer
	 */
	@Override
	public String getLabel(WbdWidget instance) throws WbdException
	{
		return "Billboard";
	}
	
	/**
	 * Get the size information of the widget
	 */
	@Override
	public WbdSizeInfo getSizeInfo(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		// The widget's size depends on its properties and data, so no fixed size is reported.
		return WbdSizeInfo.unknownSizeInfo();
	}
	
	@Override
	protected void init(WbdWidget instance) throws WbdException
	{
		//set default properties of the widget

		instance.defineProperty(new WbdStringProperty("pageDataSection", null, "PageDataSection", "billboard"));
		instance.defineProperty(new WbdNavPointProperty("navpointId", null, "ReferenceNavPoint", ""));

		// These two values are not used in rendering; they are handed only to the script snippet
		// in getCodeInserters.
		instance.defineProperty(new WbdStringProperty("rotatingTime", null, "RotatingTime", "3000"));
		instance.defineProperty(new WbdStringProperty("pauseTime", null, "PauseTime", "10000"));

		instance.defineProperty(new WbdStringProperty("buttonTop", null, "ButtonTop", "190px"));
		instance.defineProperty(new WbdStringProperty("buttonRight", null, "ButtonRight", "20px"));
		instance.defineProperty(new WbdStringProperty("buttonBottom", null, "ButtonBottom", "0px"));
		instance.defineProperty(new WbdStringProperty("buttonLeft", null, "ButtonLeft", "0px"));

		instance.defineProperty(new WbdStringProperty("wrapperWidth", null, "WrapperWidth", "539px"));
		instance.defineProperty(new WbdStringProperty("wrapperHeight", null, "WrapperHeight", "226px"));

		instance.defineProperty(new WbdStringProperty("arrowTop", null, "ArrowTop", "100px"));
		instance.defineProperty(new WbdStringProperty("arrowRight", null, "ArrowRight", "6px"));
		instance.defineProperty(new WbdStringProperty("arrowBottom", null, "ArrowBottom", "0px"));
		instance.defineProperty(new WbdStringProperty("arrowLeft", null, "ArrowLeft", "6px"));

		// The prefix is read once, when the property is defined, and becomes part of the stored
		// default.
		instance.defineProperty(new WbdStringProperty("btnUrl", null, "ButtonUrl", WbdCache.getWebappPrefix() + "/norbelio/widgets/billboard/billboardBtn.png"));
		instance.defineProperty(new WbdStringProperty("highlightedBtnUrl", null, "HighlightedButtonUrl", WbdCache.getWebappPrefix() + "/norbelio/widgets/billboard/billboardBtn2.png"));
	}	
	
	/**
	 * Render html for designer
	 */
	@Override
	public void renderForDesigner(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper buf) throws WbdException
	{
		// A null ud is acceptable only because the DESIGN branch never touches it.
		renderWidget(generator, instance, null, buf, WbdGenerator.GenerationMode.DESIGN);
	}

	/**
	 * Render html for preview
	 */
	@Override
	public void renderForPreview(WbdGenerator generator, WbdWidget instance, UimData ud,
			WbdRenderHelper buf) throws WbdException
	{
		// Preview deliberately shares the design rendering, so preview shows the snippet rather
		// than live page data.
		renderWidget(generator, instance, null, buf, WbdGenerator.GenerationMode.DESIGN);
	}		

	/**
	 * Get the icon shown in the toolbox
	 */
	@Override
	public String toolboxIcon(WbdGenerator generator, WbdWidget instance) throws WbdException
	{
		return ICON_IMAGE;
	}	

	@Override
	public void renderForJSP(WbdGenerator generator, WbdWidget instance, UimHelper ud,
			WbdRenderHelper buf) throws Exception
	{
		// The only entry point that renders live page data, and the only one that passes a real
		// ud.
		renderWidget(generator, instance, ud, buf, WbdGenerator.GenerationMode.PRODUCTION);
	}

	/**
	 * Get css files and js files that will be included inside the jsp file
	 */
	@Override
	public void getCodeInserters(WbdGenerator generator, WbdWidget instance, UimData ud,
			CodeInserterList codeInserterList) throws WbdException
	{
		String pageDataSection = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pageDataSection"), "");
		String navpointId = WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "navpointId"), "");
		WbdLibrary webdesignProject = generator.getProject();
		Navpoint np=webdesignProject.findNavPoint(navpointId,true);
		Integer imgCtr = 0;
		XData billboardXml = null;
		try
		{
			// This runs the same page data query as production rendering, and counts the entries
			// that the render loop shows: those with an image and a navPointId or url.
			if(np!=null&&pageDataSection.length()>0)//Count the images only if both the navpoint and pageDataSection are set
			{
				Xpc xpc = ud.getXpc();
				xpc.start("norbelio.wbd.getPagedata", "select");
				xpc.attrib("pageDataNavPoint", navpointId);// saves the reference navPoint id in xpc
				xpc.attrib("pageDataSection", pageDataSection);// saves the billboard data section name to xpc
				billboardXml = xpc.run();// runs xpc and the result will be the page data section XML
				//The XML might contain more than one element, so extract them into an array of nodes
				XNodes adList = billboardXml.getNodes("/*/billboard");
				
				while(adList.next())//Loop through each element and extract out the value of each element
				{
					if(isShown(adList))// counts only the entries that are rendered
						imgCtr++;// increments the number of images
				}
			}
		}
		catch(Exception ex)
		{
			throw new WbdException("Error encountered on rendering widget: (" + ex.toString() + ")");
		}
		// rotatingTime and pauseTime are passed to the script unchanged as strings. The fallbacks
		// repeat the defaults declared in init.
		SnippetParam[] javascriptParams = {
				new SnippetParam("rotatingTime", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "rotatingTime"), "3000")),
				new SnippetParam("pauseTime", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "pauseTime"), "10000")),
				new SnippetParam("uniqueId", WidgetHelper.getDefaultIfEmpty(instance.getIdWithinRootWidget().toString(), "")),
				new SnippetParam("imgCtr", String.valueOf(imgCtr))
				
		};

		// The fallbacks repeat the init defaults and use the webapp prefix current at the time
		// this method is called.
		SnippetParam[] cssParams = {
				new SnippetParam("btnUrl", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "btnUrl"), WbdCache.getWebappPrefix() + "/norbelio/widgets/billboard/billboardBtn.png")),
				new SnippetParam("highlightedBtnUrl", WidgetHelper.getDefaultIfEmpty(instance.getFinalProperty(generator, "highlightedBtnUrl"), WbdCache.getWebappPrefix() + "/norbelio/widgets/billboard/billboardBtn2.png"))		
		};
		
		codeInserterList.add(new JavascriptCodeInserter(generator, instance, WIDGET_FILE + ".js", javascriptParams));
		codeInserterList.add(new StylesheetCodeInserter(generator, instance, 
				WidgetHelper.getCSSFormatFileName(WIDGET_FILE), cssParams));
	}	
	
	
	/**
	 * Get XML formatted pagedata
	 */
	@Override
	public XData getInitialPageData(WbdWidget instance)
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<pageData>\n");
		//Billboard Widget
		
		xml.append("<billboard>\n");
		xml.append("        <cropImage>cropWidget01</cropImage>\n");// cropwidget for image 1
		xml.append("        <imageSrc>imgSrc01</imageSrc>\n");// if imageSrc is not empty, render image from imageSrc instead of cropImage
		xml.append("        <alt>Alternate text 1</alt>\n");// alternate text if image does not exist
		// The navPointId is used only when url is empty.
		xml.append("        <navPointId>[navPointId 01]</navPointId>\n");// redirection of the image (if url is empty, system will look for url based from this)
		xml.append("        <url>[url]</url>\n");
		xml.append("</billboard>\n");
		
		xml.append("<billboard>\n");
		xml.append("        <cropImage>cropWidget02</cropImage>\n");// cropwidget for image 2
		xml.append("        <imageSrc>imgSrc02</imageSrc>\n");// if imageSrc is not empty, render image from imageSrc instead of cropImage
		xml.append("        <alt>Alternate text 2</alt>\n");// alternate text if image does not exist
		xml.append("        <navPointId>[navPointId 02]</navPointId>\n");// redirection of the image (if url is empty, system will look for url based from this)
		xml.append("        <url>[url]</url>\n");
		xml.append("</billboard>\n");
		
		xml.append("<billboard>\n");
		xml.append("        <cropImage>cropWidget03</cropImage>\n");// cropwidget for image 3
		xml.append("        <imageSrc>imgSrc03</imageSrc>\n");// if imageSrc is not empty, render image from imageSrc instead of cropImage
		xml.append("        <alt>Alternate text 3</alt>\n");// alternate text if image does not exist
		xml.append("        <navPointId>[navPointId 03]</navPointId>\n");// redirection of the image (if url is empty, system will look for url based from this)
		xml.append("        <url>[url]</url>\n");
		xml.append("</billboard>\n");
		
		
		xml.append("</pageData>");
		return new XData(xml);
	}
}
