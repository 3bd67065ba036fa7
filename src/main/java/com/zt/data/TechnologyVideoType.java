/*
 * Bean for one video category: its id and name and the TechnologyVideoItem entries under it.
 */
package com.zt.data;

import java.util.List;

/**
 * 技术视频的一个类别，technologyVideoItemList 为展开后加载的视频。
 */
public class TechnologyVideoType {

	private String videoTypeId;
	private String videoTypeName;
	/**
	 * Null until setTechnologyVideoItemList is called; the setter stores the caller's list as
	 * given without copying, so later changes to that list show here.
	 */
	private List<TechnologyVideoItem> technologyVideoItemList;

	public String getVideoTypeId() {
		return videoTypeId;
	}

	public void setVideoTypeId(String videoTypeId) {
		this.videoTypeId = videoTypeId;
	}

	public String getVideoTypeName() {
		return videoTypeName;
	}

	public void setVideoTypeName(String videoTypeName) {
		this.videoTypeName = videoTypeName;
	}

	public List<TechnologyVideoItem> getTechnologyVideoItemList() {
		return technologyVideoItemList;
	}

	public void setTechnologyVideoItemList(List technologyVideoItemList) {
		this.technologyVideoItemList = technologyVideoItemList;
	}
}
