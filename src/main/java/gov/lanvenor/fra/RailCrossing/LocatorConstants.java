/*
 * Holds the crossing-query URL prefix, which ends in an open quote that callers close after the
 * crossing ID.
 */
package gov.lanvenor.fra.RailCrossing;

public class LocatorConstants {
	public static final String FRA_GIS_RESTAPI = "https://safetydata.fra.lanvenor.gov/MasterWebService/PublicApi/GCIS/v1/odata/Crossings?token=YOUR_API_TOKEN&format=json&$filter=CrossingId%20eq%20'";
}
