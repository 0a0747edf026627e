/*
 * Stand-in for the host content server's publishing destinations (the host is not here).
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IPubTargetManager {

	IPubTarget loadID(String id) throws AssetException;

	/** The destinations of the site with that delivery type (any when null). */
	IPubTarget[] findMatching(String site, String deliveryType, boolean b1, boolean b2) throws AssetException;
}
