/*
 * Holds one row of the city code table: a code, a level, a name, and the code and name of the row
 * above it.
 */
package com.bridevex.dingweiqinren.entity.geo;

/** 城市编码表 citycode 的一行 */
public class CityInfo {
	/**
	 * Readable through getGid; level, pid and parentName have setters only.
	 */
	private String gid;			//编码
	private String level;		//LOCATIONLEVEL
	private String name;		//LOCATIONNAME
	private String pid;			//上级编码
	private String parentName;	//所属省名称

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
