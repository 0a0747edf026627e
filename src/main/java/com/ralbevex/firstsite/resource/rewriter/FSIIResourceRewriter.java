/*
 * Rewrites the text of a crawled resource so that links matched by a regular expression point to
 * the local file names the crawler uses, then returns the resulting bytes. rewrite filters on
 * media type. Each match is XML-unescaped and canonicalised against the resource's URI, then
 * wrapped in a throwaway depth-0 WebResource whose content type may come from blob query
 * parameters. DefaultFilenameComposer then names it. Replacements accumulate in one string across
 * iterations, which is encoded with the resource's encoding or the crawler.default_encoding system
 * property. Resources that fail the type filter are returned as their raw binary data.
 */
package com.ralbevex.firstsite.resource.rewriter;

import com.ralbevex.crawler.ResourceRewriter;
import com.ralbevex.crawler.WebResource;
import com.ralbevex.crawler.impl.DefaultFilenameComposer;
import com.ralbevex.crawler.url.ResourceURL;
import com.ralbevex.crawler.url.URLCanonicalizer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A special regex resource rewriter for FirstSite II.
 */

public class FSIIResourceRewriter implements ResourceRewriter {
	private final Log log = LogFactory
			.getLog(FSIIResourceRewriter.class);
	private final Pattern regex;
	private final int groupNum;
	private final DefaultFilenameComposer fileComposer;
	/**
	 * Lacks the extractor's .*xml, so an "application/xml" body is returned unchanged, while
	 * "text/xml" still passes through text/.*.
	 */
	private Pattern contentTypeRegex = Pattern
			.compile("text/.*|application/json|application/rss|application/javascript");
	
	/**
	 * Read once when the class loads; it is used only when the resource reports no content
	 * encoding.
	 */
	private static final String defaultEncoding = System.getProperty("crawler.default_encoding", "UTF-8");
	/**
	 * Creates a FSII resource rewriter using the provided regular expressions.
	 *
         * @param regExp the regex to use
	 * @param group the capture group to use
	 */
	public FSIIResourceRewriter(final String regExp, final int group) {
		if (StringUtils.isBlank(regExp)) {
			throw new IllegalArgumentException(
					"regular expression can not be blank");
		}
		this.regex = Pattern.compile(regExp);
		this.groupNum = group;
		this.fileComposer = new DefaultFilenameComposer();
	}

	public byte[] rewrite(WebResource resource) throws IOException {
		String ct = resource.getContentType();
		if (ct != null) {
			ct = StringUtils.substringBefore(ct, ";");
		}
		// only process text types
		if (ct != null && contentTypeRegex.matcher(ct).matches()) {
			if (log.isTraceEnabled()) {
				log.trace("Got match on contentType: " + resource.getContentType());
			}
			String text = resource.getText();
			
			try {
				final URI context = resource.getURI();
				// The matcher keeps scanning the original string even after text is reassigned,
				// since Strings are immutable; each replacement is located by the match offset,
				// shifted by the length change of earlier replacements.
				Matcher m = regex.matcher(text);
				final int originalLength = text.length();
                                while (m.find()) {
                                	 { 
				           String fromText = m.group(groupNum);
				           final String xml = StringEscapeUtils.unescapeXml(fromText);

				           try {
				               URI link = URLCanonicalizer.getCanonicalURL(xml, context);
                                               // Depth 0 is used because this ResourceURL only
                                               // feeds the file-name composer here.
                                               ResourceURL rurl = new ResourceURL (link, 0);						
                                               WebResource wr = new WebResource(rurl);
                                                /**
                                                 * Blob links: take the content type from the blobheader parameter, default image/gif
                                                 */
                                               URI uri = wr.getURI();
                                               String q = uri.getRawQuery();
                                               if (q!=null) {
                                                    // The raw query is passed, so keys and values stay
                                                    // percent-encoded; duplicate keys keep the last
                                                    // value.
                                                    Map<String,String> map = toMap(q);
                                                    if (map!=null && map.containsKey("blobcol")) {
                                                        if (map.containsKey("blobheader")) {
                                                            String blobheader = map.get("blobheader");
                                                            // Set before toFileName is called, so the composer
                                                            // sees this type when naming the file.
                                                            wr.setContentType(URLDecoder.decode(blobheader.replace("+", "%2B"), "UTF-8"));
                                                        } else {
                                                           wr.setContentType("image/gif");
                                                        }
                                    
				                  }
                                                }
				
                                              String fileName = fileComposer.toFileName(wr);
                                              // replace the matched occurrence of the link with the local file name
                                              int positionIndex= m.start(groupNum) + text.length() - originalLength;
                                              String firstGroup =  text.substring(0, positionIndex);
                                              int lastIndex = fromText.length() ;
                                              String lastGroup =  text.substring(positionIndex + lastIndex, text.length());
                                              if(!fromText.equalsIgnoreCase("/")  && !fromText.equalsIgnoreCase("/*")){
                                                 // locale switch links are only rewritten for one specific asset
                                                 if ((link.toASCIIString()).indexOf("preferred_locale") > 0 ) {
                                                            if ((link.toASCIIString()).indexOf("1154551493541") > 0) {
                                                                text = firstGroup + fileName + lastGroup;
                                                                                                                  
                                                             }                                                           
                                                         }
                                                         else {
                                                 
                                                                    text = firstGroup + fileName + lastGroup;
                                                          }
                                                }
				            }  catch (URISyntaxException e) {
							// A malformed link leaves the text as it is and the loop moves on to
							// the next match.
							log.debug(e.getMessage());
				                    } 
                                               }
                                               }
			               } catch (Exception e) {
				            // Any other exception ends the loop; replacements made so far are kept
				            // and the partly rewritten text is still encoded and returned.
				            log.warn("Exception from FSIIResourceRewriter: " + e.getMessage());
			                    } 						
				        // An unknown encoding name makes getBytes throw
				        // UnsupportedEncodingException, which propagates as the declared
				        // IOException.
				        return text.getBytes((resource.getContentEncoding()!=null) ? resource.getContentEncoding() : defaultEncoding);
                          }
			  // Reached when the Content-Type is missing or fails the filter; the original bytes
			  // pass through untouched.
			  return resource.getBinaryData();
	}	
	protected Map<String, String> toMap(String query) {
		// A null query gives no parts and so returns null; any non-null query yields at least one
		// part, since "".split("&") is [""], so a map, possibly empty, is returned.
		String[] parts = query==null?new String[0]:query.split("&");
		
		if (parts.length>0) {
			Map<String, String> m = new HashMap<String,String>();
			for (String p:parts) {
				// The limit of 2 keeps later '=' inside the value, so "a=1&b&c=x=y" gives {a=1,
				// c=x=y}, and "b" without '=' is skipped.
				String[] nvp = StringUtils.split(p, "=", 2);
				if (nvp.length>1) {
					m.put(nvp[0],nvp[1]);
				}
			}
			return m;
		}
		
		return null;
	}

	/**
	 * @param contentTypeRegex
	 *            the contentTypeRegex to set
	 */
	public void setContentTypeRegex(final String contentTypeRegex) {
		// Affects later rewrite calls; an invalid pattern throws here and keeps the previous
		// filter.
		this.contentTypeRegex = Pattern.compile(contentTypeRegex);
	}
}
