/*
 * Holds one explorer entry: its display name, its absolute path, and a type code in which 0 marks
 * a directory and 1 a file.
 */
package com.garterex.mycity.filemanager;

public class FileItem {
	
	private String name;
	private int type;
	private String path;
	
	public String getName() {
	
		return name;
	}
	
	public void setType(int type) {
	
		this.type = type;
	}
	
	public void setName(String name) {
	
		this.name = name;
	}
	
	public String getPath() {
	
		return path;
	}

	public void setPath(String path) {
	
		this.path = path;
	}

	public int getType() {
	
		return type;
	}
}
