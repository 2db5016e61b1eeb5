/*
 * Holds the SQL that defines the app's local tables, as one array of create statements and one of
 * drop statements. CityDatabaseHelper runs every create statement in array order, both on first
 * creation and after an upgrade. The create statements use "if not exists", so rerunning them
 * leaves existing tables and rows untouched, and a column change to a table that is never dropped
 * does not reach databases that already hold it.
 */
package com.garterex.mycity.system.db;

/**
 * Abstract with only static members, so the arrays are read through the class name and no instance
 * is needed.
 */
public abstract class DbSchema {

	/**
	 * Tables keyed by "integer primary key autoincrement" get ids from SQLite that are never
	 * reused, even after rows are deleted, while the text-keyed tables take their ids from the
	 * caller and reject a second row with the same id. Columns marked "default 0" start at 0 when
	 * an insert omits them, as the status columns do, and columns marked "not null" make an insert
	 * without them fail.
	 */
	public static final String[] createTableStatements = { 
		
		"create table if not exists notification_table("
		+"notification_id integer primary key autoincrement ,"
		+"notification_sender_name text not null ,"
		+"notification_sender_id text not null ,"
		+"notification_reply text ,"
		+"notification_heading text not null ,"
		+"notification_message text not null ,"
		+"notification_message_type text not null ,"
		+"notification_filepath text ,"
		+"notification_validity text ,"
		+"notification_sender_icon text ,"
		+"notification_msg_id text ,"
		+"notification_ref_id text ,"
		+"notification_create_time integer ,"
		+"notification_points text ,"
		+"notification_sponsered_by text ,"
		+"notification_sponser_icon text ,"
		+"notification_viewed_time integer ,"
		+"notification_is_viewed integer ,"
		+"notification_is_replied integer ,"
		+"notification_reply_message text );",
		
		"create table if not exists earn_point_table("
		+"earn_point_add_id text primary key ,"
		+"earn_point_add_type text ,"
		+"earn_point_points text ,"
		+"earn_point_url text ,"
		+"earn_point_vendor_id text ,"
		+"earn_point_is_viewed integer ,"
		+"earn_point_end_time integer ,"
		+"earn_point_vendor_name text ,"
		+"earn_point_is_facebook text ,"
		+"earn_point_fb_point text ,"
		+"earn_point_web_url text );",
		
		"create table if not exists shopping_product_table("
		+"shopping_product_id text primary key ,"
		+"shopping_enquiry_end_time integer not null );",
		
		"create table if not exists professional_article_table("
		+"professional_article_id text primary key ,"
		+"professional_article_end_time integer not null );",
		
		"create table if not exists vendor_list_table("
		+"vendor_list_vendor_id text primary key ,"
		+"vendor_list_vendor_icon text not null ,"
		+"vendor_list_vendor_name text not null );",
		
		"create table if not exists sent_msg_table("
		+"sent_msg_id integer primary key autoincrement ,"
		+"sent_msg_create_time integer ,"
		+"sent_msg_vendor_id text not null ,"
		+"sent_msg_send_to text not null ,"
		+"sent_msg_recipient_name text not null ,"
		+"sent_msg_heading text ,"
		+"sent_msg_description text ,"
		+"sent_msg_is_reply text ,"
		+"sent_msg_validity text ,"
		+"sent_msg_type text not null,"
		+"sent_msg_file_path text ,"
		+"sent_msg_is_sent integer default 0 );",
		
		"create table if not exists catalogue_upload_table("
		+"catalogue_id integer primary key autoincrement ,"
		+"catalogue_vendor_id text not null ,"
		+"catalogue_prod_name text not null ,"
		+"catalogue_prod_id text ,"
		+"catalogue_prod_desc text ,"
		+"catalogue_qty text ,"
		+"catalogue_rate text ,"
		+"catalogue_category_id text ,"
		+"catalogue_brand_id text ,"
		+"catalogue_active_status text ,"
		+"catalogue_file_type text not null ,"
		+"catalogue_is_file_update text ,"
		+"catalogue_action text ,"
		+"catalogue_file_path text ,"
		+"catalogue_status integer default 0 );",
		
		"create table if not exists ads_upload_table("
		+"ad_db_id integer primary key autoincrement ,"
		+"ad_vendor_id text not null ,"
		+"ad_name text not null ,"
		+"ad_epoints text not null ,"
		+"ad_file_type text not null ,"
		+"ad_file_path text ,"
		+"ad_type integer default 0 ,"
		+"ad_status integer default 0 );",
		
		"create table if not exists classified_upload_table("
		+"classified_unique_id integer primary key autoincrement ,"
		+"classified_cat_id text ,"
		+"classified_desc text ,"
		+"classified_file_path text ,"
		+"classified_file_type text ,"
		+"classified_upload_status integer default 0,"
		+"classified_upload_time integer );",
		
		"create table if not exists product_cart_table("
		+"cart_id integer primary key autoincrement ,"
		+"cart_product_id text ,"
		+"cart_product_code text ,"
		+"cart_product_description text ,"
		+"cart_product_rate text ,"
		+"cart_product_image_url text ,"
		+"cart_product_brand_id text ,"
		+"cart_product_service_id text ,"
		+"cart_vendor_id text ,"
		+"cart_vendor_name text ,"
		+"cart_mobile_no text ,"
		+"cart_is_pay_online text ,"
		+"cart_sub_cat text ,"
		+"cart_about_us text ,"
		+"cart_product_quantity integer default 0 ,"
		+"cart_vendor_is_cod integer default 0 , "
		+"cart_product_name text );"
				
	};

	/**
	 * Covers each table in createTableStatements except product_cart_table, as DROP TABLE IF
	 * EXISTS statements that succeed even when the table is absent.
	 */
	public static final String[] dropTableStatements = { 
		"DROP TABLE IF EXISTS notification_table;",
		"DROP TABLE IF EXISTS earn_point_table;",
		"DROP TABLE IF EXISTS shopping_product_table;",
		"DROP TABLE IF EXISTS professional_article_table;",
		"DROP TABLE IF EXISTS vendor_list_table;",
		"DROP TABLE IF EXISTS sent_msg_table;",
		"DROP TABLE IF EXISTS catalogue_upload_table;",
		"DROP TABLE IF EXISTS ads_upload_table;",
		"DROP TABLE IF EXISTS classified_upload_table;"
	};
}
