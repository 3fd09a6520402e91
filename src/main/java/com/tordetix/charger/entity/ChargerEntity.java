/*
 * Serializable charging-site record with location, address, name and score. It also holds fast and
 * slow pile counts, collect and charging flags, an attachment list, and prices as strings.
 */
package com.tordetix.charger.entity;

import java.io.Serializable;
import java.util.List;

public class ChargerEntity implements Serializable {

	/**
	 * The serial version is fixed. Altering it breaks deserialization of instances serialized
	 * before the change.
	 */
	private static final long serialVersionUID = 10001L;
	/**
	 * Defaults to 1.0 when no score is ever assigned.
	 */
	public float avgSiteScore = 1.0f;  //站点打分
	public String cityCode;
	public String siteSate;
	public String siteAddress;
    public String siteName;
	public String siteNumber;
    public double latitude;
    public double longitude;
	public String distance;
	/*快充开放*/
	public int dPileNumber;
	/*快充空闲*/
	public int dPileFreeNumber;
	/*慢充开放*/
	public int ePileNumber;
	/*慢充慢充空闲*/
	public int ePileFreeNumber;
	/*是否为贴心体验充电站*/
	public int company;
	public int siteCollectStatus; //1：收藏 0 未收藏 由于电桩收藏和站点收藏都用的ChargeEntity 造成不必要数据
	/*是否为充电状态*/
	public int whetherChargingStatus;

	public List<String> attaList;

	public String cityName;

	/**
	 * This free count and the price fields below start as "0" rather than null, so readers get "0"
	 * wherever no value was assigned.
	 */
	public String chargerFastFree = "0";

	public String chargerSlowFree = "0";

	public String directCharge = "0";

	public String directService = "0";

	public String directParking = "0";

	public String parkingDescription = "";

	public String exchangeCharge = "0";

	public String exchangeService = "0";

	public String exchangeParking = "0";
	public int commentCount;

	public String id;
}
