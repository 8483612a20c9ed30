/*
 * Describes one estate listing as a search result. It holds ids, texts, agent and address, many
 * nullable Boolean flags, Float and Long measures and prices, images and a set of object types. It
 * also carries app-side state (new, Merkliste, details-shown and contacted flags); the last three
 * have setters, so implementations are mutable there. ObjectType maps each category id to a type
 * name, a display name and a query parameter.
 */
package at.sydeto.android.model;

import android.text.Spanned;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface EstateDataModel extends ResultModel {
	/**
	 * Each constant holds its numeric id, a lower-case type name, a display name and a query
	 * parameter of "KAT:" plus the same id. The parameter is written out separately, so a new
	 * constant must keep it in step with its id.
	 */
	public static enum ObjectType {
		HOUSE(201, "houses", "Häuser", "KAT:201"), 
		APPARTMENT(202, "apartments", "Wohnungen", "KAT:202"), 
		ESTATE(204, "estates", "Grundstücke", "KAT:204"), 
		OFFICE(206, "offices", "Büros", "KAT:206"), 
		SHAREDFLAT(38323, "sharedflats", "Wohngemeinschaften", "KAT:38323"), 
		
		TAVERN(203, "taverns", "Lokale/Geschäfte", "KAT:203"),
		
		APPARTMENT_BUILDING(423, "appartment_building", "Zinshäuser", "KAT:423"),
		BARE_ATTIC(430, "bare_attic", "Rohdachböden", "KAT:430"),
		TOP_FLOOR(431, "top_floor", "Dachgeschoßwohnungen", "KAT:431");
		
		private int mId;
		private String mTypeName;
		private String mName;
		private String mQParam;
		
		ObjectType(int id, String typeName, String name, String qParam) {
			mId = id;
			mTypeName = typeName;
			mName = name;
			mQParam = qParam;
		}
		
		
		/**
		 * Linear search over all constants. getObjectTypeForId(202) returns APPARTMENT, while an
		 * id with no constant, such as 205, returns null, so callers must check.
		 */
		public static ObjectType getObjectTypeForId(int id) {
			for (ObjectType ot : values()) 
				if (ot.getId() == id) 
					return ot;
			return null;
		}
		
		
		
		public int getId() {
			return mId;
		}
		public String getTypeName() {
			return mTypeName;
		}
		public String getName() {
			return mName;
		}
		public String getQParam() {
			return mQParam;
		}
		
		
		
	}

	public Long getObjId();

	public String getOpenimmoobjektid();

	public String getSss();

	public String getName();

	public Spanned getBeschreibung();

	public AgentModel getAgent();
	
	public AddressModel getAdresse();

	/**
	 * These flags are boxed Booleans, so an implementation may return null; unboxing one directly
	 * in a condition would then throw NullPointerException.
	 */
	public Boolean isPrivatangebot();
	public Boolean isMoebliert();
	public Boolean isHauskauf();
	public Boolean isHausmiete();
	public Boolean isWohnbaugefoerdert();
	public Boolean isBueromiete();
	public Boolean isBuerokauf();
	public Boolean isAnlageobjekt();
	public Boolean isGarten();
	public Boolean isBalkonterrasse();
	public Boolean isBalkon();
	public Boolean isTerrasse();
	public Boolean isMietwohnung();
	public Boolean isEigentumswohnung();
	
	public Boolean isStatusimmobilie();

	public String getProvison();
	public Boolean isKauf();
	public Boolean isMiete();
	public Boolean isStrasseanzeigen();
	public Boolean isMietkauf();

	public String getHeizwaermebedarfKlasse();
	public Float getHeizwaermebedarfWert();

	public String getFgeeKlasse();

	public Float getFgeeWert();

	public Date getModified();
	public Date getCreated();
	
	public String getOpenimmoZusatz();

	public Float getAnzahlzimmer();

	public Float getGesamtflaeche();

	public Float getWohnflaeche();

	public Float getNutzbareflaeche();

	public Float getNutzflaeche();

	public Float getGartenflaeche();

	public Float getTerrassenflaeche();

	public Float getVerbauteflaeche();

	public Float getVerbaubareflaeche();

	public Float getGrundflaeche();

	public Float getPreism2();

	public Float getKaufpreis();

	public Float getKaufpreisM2Von();

	public Float getKaufpreisM2Bis();

	public Long getKaufpreisbis();

	public Float getKaltmiete();

	public Float getNettoMieteM2Von();

	public Float getNettoMieteM2Bis();

	public Float getBetriebskosten();

	public Float getBetriebskostenM2();

	public Float getHeizkosten();

	public Float getHeizkostenM2();

	public Float getMobilar();

	public Float getWarmmiete();

	public Float getMietegesamt();

	public Float getKaution();

	public String getKautionFreitext();

	public Float getUstnettomiete();

	public Float getNettokaltmiete();

	public Boolean isProvisionsfrei();

	public Float getPacht();

	public Long getGrundflaechevon();

	public Long getGrundflaechebis();

	public Long getNutzflaechevon();

	public Long getNutzflaechebis();

	public Date getLaufzeitbis();

	public Long getMietebis();

	public Float getLaufzeit();

	public Boolean isUnbefristet();

	public Float getAnzahlparkplaetze();

	public Boolean isSofortbeziehbar();

	public Long getMietdauervon();

	public Long getMietdauerbis();

	public String getVideo();
	public String getNaehe();
	public Boolean isPrivatangebotbezahlt();
	public List<String> getDetailsList();
	public List<WNImage> getBilder();
	public String getWebsiteLink();
	/**
	 * A set, so one listing can belong to several object types at once.
	 */
	public Set<EstateDataModel.ObjectType> getObjectType();
	
	public String getUpdateAge(boolean inDaySteps);
	
	// ========= our own flags/data ============
	public boolean isNew();
	/**
	 * Unlike the listing data, the Merkliste, details-shown and contacted flags have setters, so
	 * they can change after loading.
	 */
	public boolean isInMerkliste();
	public void setInMerkliste(boolean newVal);
	
	public boolean hasShownDetails();
	public void setHasShownDetails(boolean newVal);
	
	public boolean hasBeenContactedMail();
	public void setHasBeenContactedMail(boolean newVal);
	public boolean hasBeenContactedPhone();
	public void setHasBeenContactedPhone(boolean newVal);
	
	public boolean isPresentableOnMap();

	
}
