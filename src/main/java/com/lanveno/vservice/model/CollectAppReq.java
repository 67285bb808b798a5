/*
 * Public-field string holder for a device token, app lists and phone.
 */
package com.lanveno.vservice.model;

public class CollectAppReq {

	public String device_token;
	public String device_token_type;
	public String app_pkg_list;
	public String app_name_list;
	public String phone;

}
