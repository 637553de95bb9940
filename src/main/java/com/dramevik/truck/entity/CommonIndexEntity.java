/*
 * Models a response whose data is a list of banners, each an image URL and a link.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class CommonIndexEntity extends BaseEntity{
	public List<Banner> data;
	
	public static class Banner{
		public String imgUrl;
		public String href;
	}
}
