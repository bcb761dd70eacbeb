/*
 * Converts stored integer codes into marketing campaign-status and action-type constants; any code
 * outside the declared range falls back to each enum's first constant.
 */
package com.melrebex.projects.cityapp.database;

public class MARKETING {

	public static enum CAMPAIGN_STATUS {
		   SHOW_ALL_TIME,
		   TIMED_CAMPAIGN,
		   SUSPENDED,
		   MAX;
		   
		   /**
		    * Codes 0 to 3 follow declaration order, so 2 gives SUSPENDED; any other value, such as
		    * -1 or 7, returns SHOW_ALL_TIME.
		    */
		   public static CAMPAIGN_STATUS fromInteger(int xx) {
		        switch(xx) {
		        case 0:
		            return SHOW_ALL_TIME;
		        case 1:
		            return TIMED_CAMPAIGN;
		        case 2:
		            return SUSPENDED;
		        case 3:
		            return MAX;
			    default:	
		        }
		        return SHOW_ALL_TIME;
		    }
	}
    public static enum ACTION_TYPE {
		   POI_MARKETING,
		   POPUP_MESSAGE,
		   ADVERTISEMENT,
		   REMOVED,
		   MAX;
		   
		   /**
		    * Codes 0 to 4 follow declaration order, so 3 gives REMOVED; unknown codes return
		    * POI_MARKETING.
		    */
		   public static ACTION_TYPE fromInteger(int xx) {
		        switch(xx) {
		        case 0:
		            return POI_MARKETING;
		        case 1:
		            return POPUP_MESSAGE;
		        case 2:
		            return ADVERTISEMENT;
		        case 3:
		            return REMOVED;
		        case 4:
		            return MAX;
			    default:	
		        }
		        return POI_MARKETING;
		    }
	}
}
