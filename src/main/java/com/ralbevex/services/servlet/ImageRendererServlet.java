package com.ralbevex.services.servlet;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Servlet.ServletRequest;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.services.AssetService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.ralbevex.util.ImageUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet
 * acts as the url for image attributes. It retrieves image data from a given
 * asset and scales it according to the values provided.
 * 
 * Parameters: 
 * id – Id of the asset. Mandatory. 
 * assettype –Asset type. Mandatory 
 * height – height of thumbnail to resize. Optional. 
 * width – width of thumbnail to resize. Optional. 
 * attribute – attribute which has to be rendered: Thumbnail for template, attribute
 * name for asset types other than template.
 * dataIndex -index of the
 * attributedata for multivalued attributes
 * 
 */
public class ImageRendererServlet extends HttpServlet {
	private static final long serialVersionUID = 1651418225240144880L;
	public static final String IMAGE_SERVLET_NAME = "ImageRendererServlet";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String TEMPLATE = "Template";
	private static Log log = LogFactory.getLog("oracle.wcsites.services");

	public static final String UNKNOWN = "application/unknown";

	public ImageRendererServlet() {
		super();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) {

		String assetType = req.getParameter("assettype");
		String id = req.getParameter("id");
		String height = req.getParameter("height");
		String width = req.getParameter("width");
		String attribute = req.getParameter("attribute");

		String index=req.getParameter("dataIndex");
		int dataIndex = 0;
		//check if index is valid
		if(index != null)
		{
			try {
				//parse the index
				dataIndex = Integer.parseInt(index);
			} catch (Exception e) {

				//already initialized to 0.no need to update the value
				log.debug("Index is not a valid value.Given Index: " + index);
			}
		}
		// checking required parameter
		if (id != null && assetType != null) {
			if (log.isDebugEnabled()) {
				log.debug("rendering image for the assettype: " + assetType
						+ " attribute " + attribute);
			}

			// create assetid
			AssetId assetId = new AssetIdImpl(assetType, new Long(id));
			try {
				// create request and ics objects
				ServletRequest servletRequest = new ServletRequest(null, req,
						res);
				ICS ics = Factory.newCS(servletRequest);
				// get required manager and data service
				Session session = SessionFactory.getSession(ics);
				ServicesManager servicesManager = (ServicesManager) session
						.getManager(ServicesManager.class.getName());
				AssetService assetService = servicesManager.getAssetService();

				// get attribute data
				AttributeData attributeData = assetService.read(assetId)
						.getAttributeData(attribute);
				BlobObject data = null;

				// get the disk file object for thumbnail from template
				// otherwise get the requested attribute data
				if (ImageRendererServlet.TEMPLATE
						.equalsIgnoreCase(assetType)
						&& ImageRendererServlet.THUMBNAIL
								.equalsIgnoreCase(attribute)) {
					data = _getTemplateThumbNail(attributeData);

				} else {
                    int attributeIndex=0;
					// get the attribute object from attribute data
					List listData = attributeData.getDataAsList();
	                   if(index != null)
						{
							try {
								//override the default value to valid index
								if(listData.size()>dataIndex)
								   attributeIndex = dataIndex;
							} catch (Exception e) {

								//already initialized to 0.no need to update the value
								log.debug("Index is not a valid value.Given Index: " + index);
							}
						}							
					Object attributevalue = (listData).get(attributeIndex);
					// if it is blob will be returned or null
					if (attributevalue instanceof BlobObject)
						data = (BlobObject) attributevalue;
				}

				if (data != null) {
					// get the mime type
					String mimetype = getContentType(data.getFilename());
					// if neither height nor width passed, render an actual
					// image. no thumbnail required
					if (width == null && height == null) {
						try {
							// convert to bytearray
							InputStream blobStream = data.getBinaryStream();
							byte[] originalThumbImg;
							try {
								originalThumbImg = IOUtils.toByteArray(blobStream);
							} finally {
								IOUtils.closeQuietly(blobStream);
							}

							// renderer the image
							_write(res, originalThumbImg, mimetype);
						} catch (IOException e) {
							log.debug("Exception occured" + e);
						}
					} else {
						try {
							int intWidth = 0;
							int intHeight = 0;
							// a missing dimension is the other one plus 10 px
							if (width == null) {
								// if only height is given
								intHeight = Integer.parseInt(height);
								intWidth = intHeight + 10;
							} else
								intWidth = Integer.parseInt(width);

							if (height == null) {
								// if only width is given
								intWidth = Integer.parseInt(width);
								intHeight = intWidth + 10;

							} else
								intHeight = Integer.parseInt(height);

							// convert blob object to buffered image
							InputStream blobStream = data.getBinaryStream();
							BufferedImage image;
							try {
								image = ImageIO.read(blobStream);
							} finally {
								IOUtils.closeQuietly(blobStream);
							}
							// render the thumbnail
							byte[] thumbImg = ImageUtil.createThumbnail(image,
									intWidth, intHeight);
							_write(res, thumbImg, mimetype);

						} catch (NumberFormatException e) {
							log.error("invalid height or width");
						} catch (Exception e) {
							log.error("Exception occured" + e);
						}
					}
				} else {
					log
							.debug("could not load the attribute or the data is not a blob object");
				}
			} catch (Exception e) {
				log.debug("Exception occured" + e);
			}
		}
	}

	/**
	 * get the template thumbnail
	 * 
	 * @param attributeData
	 * @return found thumbnail blob
	 */
	private BlobObject _getTemplateThumbNail(AttributeData attributeData) {
		BlobObject data = null;
		List<AttributeData> listData = attributeData.getDataAsList();
		if (listData.size() > 0) {

			AttributeData thumbData = listData.get(0);
			Map thumbMap = (Map) thumbData.getData();
			data = (BlobObject) ((AttributeData) thumbMap.get("thumb"))
					.getData();
		}

		return data;
	}

	/**
	 * Writes the given bytes to the response with the given content type.
	 * 
	 * @param res
	 *            the httpserv response
	 * @param bytes
	 *            the data to write
	 * @param contentType
	 *            the content type of the data
	 */
	private void _write(HttpServletResponse res, byte[] bytes, String contentType) {

		OutputStream os = null;

		try {
			os = res.getOutputStream();
			res.setContentType(contentType);
			os.write(bytes);
		} catch (IOException e) {
			log.error(
					"ImageRendererServlet Exception: Please check logs", e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					log.error(
							"ImageRendererServlet Exception: Please check logs",
							e);
				}
			}
		}
	}

	/**
	 * gets the contenttype of the given file name
	 * 
	 * @param sFile
	 * @return the content type of the given file.
	 * @throws Exception
	 */
	public static String getContentType(String sFile) throws Exception {

		// return unknown if filename is null
		if (sFile == null) {
			return UNKNOWN;
		}
		// get extension
		int index = sFile.lastIndexOf('.');
		String extension = sFile.substring(index + 1);
		String sMIMEType = null;

		// quotes are doubled so the extension stays a literal
		String sql = "SELECT * FROM MimeType WHERE extension='"
				+ extension.toLowerCase().replace("'", "''") + "'";

		FTValList ftMimeType = new FTValList();
		ftMimeType.setValString("SQL", sql);
		ftMimeType.setValString("LIST", "lMimeTypes");

		try {
			ICS ics = Factory.newCS();

			StringBuffer sb = new StringBuffer();
			IList list = ics.SQL("MimeType", sql, null, -1, true, sb);
			// picking the mime type from result
			sMIMEType = list.hasData() ? list.getValue("mimetype") : null;
			sMIMEType = sMIMEType == null ? UNKNOWN : sMIMEType;

		} catch (Exception ex) {
			throw new Exception(ex);
		}
		return sMIMEType;
	}

}
