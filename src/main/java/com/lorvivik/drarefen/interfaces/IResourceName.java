package com.lorvivik.drarefen.interfaces;

/**
 * Constants and interface use for Resources Name (icons)
 *
 */
public interface  IResourceName {
	
	/** Prefixte used for resource name*/
	public static final String PREFIX_RESSOURCE_NAME					=	"device_state_";
	
	/** Prefixte used for sensor resource name*/
	public static final String PREFIX_SENSOR_RESSOURCE_NAME					=	"sensor_";
	
	/** Prefixte used for resource name*/
	public static final String PREFIX_RESSOURCE_GROUP_NAME					=	"device_group_state_";

	/** Prefixte used for resource name*/
	public static final String PREFIX_SLATE   =	"slate";
	
	
	/** Suffixte used for resource name : unknown device*/
	public static final String UNKNWON_DEVICE 							= 	"device_unknown";
	
	/** Suffixte used for resource name : unknown*/
	public static final String RESOURCE_NAME_UNKNOWN						=	"_unknown";
	
	/** Suffixte used for resource name : electric*/
	public static final String RESOURCE_NAME_ELECTRIC						=	"_electric";
	
	/** Suffixte used for resource name : secured*/
	public static final String RESOURCE_NAME_SECURED						=	"_secured";
	
	/** Suffixte used for resource name : contact open/close*/
	public static final String RESOURCE_NAME_CONTACT					=	"_contact";
	
	/** Suffixte used for resource name : occupancy*/
	public static final String RESOURCE_NAME_OCCUPANCY					=	"_motion";
	
	/** Suffixte used for resource name : Temperature about */
	public static final String RESOURCE_NAME_TEMPERATURE				=	"_temperature";
	
	/**
	 * Suffix used for the thermal resource name.
	 */
	public static final String RESOURCE_NAME_THERMAL                    =   "_thermal";

	/** Suffixte used for resource name : luminance*/
	public static final String RESOURCE_NAME_LUMINANCE					=	"_luminance";
	
	/** Suffixte used for resource name : relative humidity*/
	public static final String RESOURCE_NAME_RELATIVE_HUMIDIY			=	"_realtivehumidity";
	
	/** Resource icon name of a full battery*/
	public static final String RESOURCE_NAME_BATTERY_FULL				=	"battery_full";
	
	/** Resource icon name of a low battery*/
	public static final String RESOURCE_NAME_BATTERY_LOW				=	"battery_low";
	
	/** Resource icon name of a spent battery*/
	public static final String RESOURCE_NAME_BATTERY_SPENT				=	"battery_spent";
	
	/** Resource icon name of a dead battery*/
	public static final String RESOURCE_NAME_BATTERY_DEAD				=	"battery_dead";
	
	/** Suffixte used for resource name : Smoke alarm*/
	public static final String RESOURCE_NAME_SMOKE						=	"_smoke";
	
	/** Suffixte of resource name : open/close*/
	public static final String RESOURCE_NAME_OPEN       				=	"_open";
	
	/** Suffixte of resource name : closed*/
	public static final String RESOURCE_NAME_CLOSE      				=	"_close";
	
	/** Suffixte of resource name : open/closed*/
	public static final String RESOURCE_NAME_CLOSED 	 				= 	"_closed";
	
	/** Suffixte of resource name : opened	 */
	public static final String RESOURCE_NAME_OPENED 	 				= 	"_opened";
	
	/** Suffixte of resource name for electric element inside a overall device*/
	public static final String RESOURCE_NAME_CUM_ELEC_OVERALL			= 	"_elec_overall";
	
	/** Suffixte of resource name for heating electric element inside a cumulative overall device*/
	public static final String RESOURCE_NAME_CUM_ELEC_HEAT				= 	"_elec_heating";
	
	/** Suffixte of resource name for electric via outlet element inside a overall device*/
	public static final String RESOURCE_NAME_CUM_ELEC_OUT				= 	"_elec_outlet";
	
	/** Suffixte of resource name for electric via unknown element inside a cumulative overall device*/
	public static final String RESOURCE_NAME_CUM_ELEC_UNKNOWN			= 	"_elec_unknown";
	
	/** Suffixte of resource name for airconditioning element inside a cumulative overall device*/
	public static final String RESOURCE_NAME_CUM_ELEC_AC				= 	"_airconditioning";
	
	/** Suffixte of resource name for hot water element inside a cumulative overall device*/
	public static final String RESOURCE_NAME_CUM_ELEC_DHW				= 	"_dhw";

	/** Suffixte of resource name : heating system */
	public static final String RESOURCE_NAME_HEATINGSYSTEM 	 			= 	"_heatingsystem";

	/** Suffixte of resource name : cool */
	public static final String RESOURCE_NAME_COOL 	 			= 	"_cool";

	/** Suffixte of resource name : homesecure*/
	public static final String RESOURCE_NAME_HOMESECURE   				=	"_homesecure";

	/** Suffixte used for resource name : manual*/
	public static final String RESOURCE_NAME_MANU     					=	"_manu";

	/** Suffixte used for resource name : walk mode*/
	public static final String RESOURCE_NAME_PEDESTRIAN     			=	"_pedestrian";

	/** Suffixte used for resource name : walk mode*/
	public static final String RESOURCE_NAME_PIETON     				=	"_pieton";

	/** Suffixte used for resource name : timer*/
	public static final String RESOURCE_NAME_TIMER					=	"_timer";

	/** Suffixte used for resource name : my position*/
	public static final String RESOURCE_NAME_MY						=	"_my";

	/** Suffixte used for arming group*/
	public static final String RESOURCE_NAME_ARM     					=	"_arm";	
	
	/**
	 * Suffix used for the disabled state resource name.
	 */
	public static final String RESOURCE_NAME_DISABLED     				=	"_disabled";	

	/** Suffixte used for automode device*/
	public static final String RESOURCE_NAME_AUTOMODE      				=	"_automode";	

	/** Suffixte used for ecomode device*/
	public static final String RESOURCE_NAME_ECOMODE      				=	"_ecomode";	

	/** Suffixte used for comfortmode device*/
	public static final String RESOURCE_NAME_COMFORTMODE      	      	  =     "_comfortmode";	
		
	/** Suffixte used for tilt state link to group security device : windows open*/
	public static final String RESOURCE_NAME_TILT						=	"_tilt";
	
	/** Suffixte used for open doors state link to group security device : doors open*/
	public static final String RESOURCE_NAME_OPEN_DOORS					=	"_opendoors";
	
	/** Suffixte used for locked state link to group security device : overall doors locked*/
	public static final String RESOURCE_NAME_LOCKED						=	"_locked";
	
	/** Suffixte used for unlocked state link to group security device : overall doors unlocked*/
	public static final String RESOURCE_NAME_UNLOCKED					=	"_unlocked";
	
	/** Suffixte used for house open state link to group security device : window,@door or other open*/
	public static final String RESOURCE_NAME_PERIMETER		=	"_perimeter";

	/** Suffixte used for total house open state link to group security device : window, @door or other open*/
	public static final String RESOURCE_NAME_OVERALL		=	"_overall";
	
	/** Suffixte used for resource name : presence*/
	public static final String RESOURCE_NAME_PRESENCE		=	"_presence";
	
	/**
	 * Suffix used for the door open state. It differs from RESOURCE_NAME_OPEN_DOORS ("_opendoors")
	 * and must not be confused with it.
	 */
	public static final String RESOURCE_NAME_DOOR_OPEN		=	"_dooropen";
	
	/** Suffixte used for gas alarm device*/
	public static final String RESOURCE_NAME_GAS						=	"_gas";
	
	/**
	 * Suffixes used for the away and basic modes.
	 */
	public static final String RESOURCE_NAME_AWAY						=	"_away";
	public static final String RESOURCE_NAME_BASIC						= "_basic";




    /**
     * Mode suffixes. Each one is appended to a prefix such as PREFIX_RESSOURCE_NAME, so the joined
     * text must match an existing drawable name exactly. Renaming a value breaks that lookup
     * silently.
     */
    public static final String RESOURCE_NAME_HOLIDAY                    = "_holiday";
    public static final String RESOURCE_NAME_HOLIDAYS                  =   "_holidays";
    public static final String RESOURCE_NAME_DAY_OFF                    =   "_day_off";
    public static final String RESOURCE_NAME_PROG                      = "_prog";
    public static final String RESOURCE_NAME_BOOST                      =   "_boost";
    /**
     * Level suffixes. The number is part of the name (for example "_50"), so each value needs a
     * drawable of that exact name.
     */
    public static final String RESOURCE_NAME_ZERO  =    "_0";
    public static final String RESOURCE_NAME_ONE   =    "_1";
    public static final String RESOURCE_NAME_TWO   =    "_2";
    public static final String RESOURCE_NAME_THREE =   "_3";
    public static final String RESOURCE_NAME_FOUR  = "_4";
    public static final String RESOURCE_NAME_FIFTY  =   "_50";
    public static final String RESOURCE_NAME_HUDRED =  "_100";
    /**
     * Android resource names allow only lowercase letters, digits and underscores. New suffixes
     * must keep to that set.
     */
    public static final String  RESOURCE_NAME_AUTO =  "_auto";
    public static final String RESOURCE_NAME_STANDARD =  "_standard";
    public static final String RESOURCE_NAME_TENDER =    "_tender";
    public static final String RESOURCE_NAME_COOLING =   "_cooling";
    public static final String RESOURCE_NAME_HEATING =  "_heating";
    public static final String RESOURCE_NAME_IN = "_in";
    public static final String RESOURCE_NAME_OUT = "_out";
    public static final String RESOURCE_NAME_OFF = "_off";
    public static final String RESOURCE_NAME_ON = "_on";
    /**
     * Same text as RESOURCE_NAME_OCCUPANCY, so both constants resolve to the same drawable.
     */
    public static final String RESOURCE_NAME_MOTION = "_motion";
    /**
     * The spelling here differs from RESOURCE_NAME_CUM_ELEC_AC ("_airconditioning"). The two
     * constants point to different resource names.
     */
    public static final String RESOURCE_NAME_AIRCONDITIONING = "_airconditionning";
    public static final String RESOURCE_NAME_ARMNIGHT = "_armnight";
    public static final String RESOURCE_NAME_ARMDAY = "_armday";
    public static final String RESOURCE_NAME_SIREN = "_siren";
    public static final String RESOURCE_NAME_FROSTPROTECTION = "_frostprotection";
    public static final String RESOURCE_NAME_FREEZEPROTECTIONMODE = "_freezeprotectionmode";
    public static final String RESOURCE_NAME_COMFORT = "_comfort";
    public static final String RESOURCE_NAME_ECO = "_eco";
    public static final String RESOURCE_NAME_SEVENTYFIVE = "_75";
    public static final String RESOURCE_NAME_TWENTYFIVE =    "_25";
    public static final String RESOURCE_NAME_WINDOW = "_window";
    public static final String RESOURCE_NAME_FAN = "_fan";
    public static final String RESOURCE_NAME_BIP = "_bip";
    /**
     * Same text as RESOURCE_NAME_CUM_ELEC_DHW, so both constants resolve to the same drawable.
     */
    public static final String RESOURCE_NAME_DHW = "_dhw";
    public static final String RESOURCE_NAME_HEAT = "_heat";
    public static final String RESOURCE_NAME_DEHUMIDIFY = "_dehumidify";
    /**
     * Has no leading underscore, unlike the other suffixes. It is joined without a separator or
     * used as a whole name.
     */
    public static final String RESOURCE_NAME_SMART_TRIGGER = "smart_trigger";
    public static final String RESOURCE_NAME_SLIDING = "_sliding";
    public static final String RESOURCE_NAME_HANDLE = "_handle";
    public static final String RESOURCE_NAME_DOWN = "_down";
    public static final String RESOURCE_NAME_UP = "_up";
    public static final String RESOURCE_NAME_HIGH = "_high";
    public static final String RESOURCE_NAME_OUTLET = "_outlet";

}
