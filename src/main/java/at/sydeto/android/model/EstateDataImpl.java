/*
 * Turns parsed listing results into cached estate objects, one per objid, and keeps their user
 * flags in step with the local database. estateListFromGsonResult maps each Result through
 * fromGsonResult and then through intern, which keeps the instances in a weak map. It then calls
 * setFlags on each one inside a single database transaction to load or derive the new, favourite,
 * contacted and viewed flags. When an objid arrives again, inherit copies the newer values into
 * the cached instance, and it merges agent and address in place. Flag setters write to the
 * database before they change the field. clearOldFavoriteStates resets the favourite flag of every
 * cached estate whose id is not in a given favourites array.
 */
package at.sydeto.android.model;

import android.text.Html;
import android.text.Spanned;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.gson.Bild;
import at.sydeto.android.model.gson.Data;
import at.sydeto.android.model.gson.Grundris;
import at.sydeto.android.model.gson.Header;
import at.sydeto.android.model.gson.Result;
import at.sydeto.android.sqlite.Database;
import at.sydeto.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EstateDataImpl extends ResultImpl implements EstateDataModel{
	// keyed by objid
	private static WeakHashMap<Long, EstateDataImpl> ESTATE_TABLE = new WeakHashMap<Long, EstateDataImpl>();
	/**
	 * Energy-efficiency class filter used with matches(), so the whole string must fit. "A", "A+",
	 * "A++" and a single capital "B" to "G" pass, while "A+++", "a" or "B+" are rejected.
	 */
	private static Pattern sEnergyClassPattern = Pattern.compile("(A\\+{0,2})|[B-G]");
	private Long mObjId;
	private Long mObjTypeId;
	private Date mCreated;
	private Date mModified;
	private String sss;
	/**
	 * Like mAgent, this stays the same object across re-fetches, because inherit copies newer
	 * address values into it rather than swapping the reference.
	 */
	private AddressModel adresse;
	private Boolean strasseanzeigen;
	private Boolean anlageobjekt;
	private Float anzahlparkplaetze;
	private Float anzahlzimmer;
	private Boolean balkon;
	private Boolean balkonterrasse;
	private Spanned beschreibung;
	private Float betriebskosten;
	private List<WNImage> bilder;
	private List<String> detailsList;
	private Boolean buerokauf;
	private Boolean bueromiete;
	private Boolean eigentumswohnung;
	private Boolean garten;
	private Float gartenflaeche;
	private Float gesamtflaeche;
	private Float grundflaeche;
	private Long grundflaechebis;
	private Long grundflaechevon;
	private Boolean hauskauf;
	private Boolean hausmiete;
	private Float heizkosten;
	private Boolean privatangebotbezahlt;
	private Float kaltmiete;
	private Boolean kauf;
	private Float kaufpreis;
	private Long kaufpreisbis;
	private Float kaution;
	private Date laufzeitbis;
	private Long mietdauerbis;
	private Long mietdauervon;
	private Boolean miete;
	private Long mietebis;
	private Boolean mietkauf;
	private Float mietegesamt;
	private Boolean mietwohnung;
	private Float mobilar;
	private Boolean moebliert;
	private String name;
	private Float nettokaltmiete;
	private Float nutzbareflaeche;
	private Float nutzflaeche;
	private Long nutzflaechebis;
	private Long nutzflaechevon;
	/**
	 * Created empty so that addObjectType can add to it at once. fromGsonResult fills it from the
	 * category fields, and inherit replaces the reference with the newer instance's set.
	 */
	private Set<ObjectType> objecttypes = new HashSet<ObjectType>();
	private String openimmoobjektid;
	private Float pacht;
	private Float preism2;
	private Boolean privatangebot;
	private Boolean provisionsfrei;
	private String provison;
	private Boolean sofortbeziehbar;
	private Boolean statusimmobilie;
	private Boolean terrasse;
	private Float terrassenflaeche;
	private Float ustnettomiete;
	private Boolean unbefristet;
	private Float verbaubareflaeche;
	private Float verbauteflaeche;
	private String video;
	private Float warmmiete;
	private Boolean wohnbaugefoerdert;
	private Float wohnflaeche;
	/**
	 * Agent of this estate. inherit updates the existing AgentImpl in place, so the reference
	 * stays stable when the same estate is fetched again.
	 */
	private AgentModel mAgent;
	private String websitelink;
	/**
	 * User-state flags mirrored from the database. setFlags loads or derives them, and each setter
	 * below writes the database row before it changes the field. isNew starts as true until
	 * setFlags or setNew runs.
	 */
	private boolean isNew = true;
	private boolean hasPosition = false;
	private boolean isFavorite = false;
	private boolean isContactedMail = false;
	private boolean isContactedPhone = false;
	private boolean isDetailViewed = false;
	private Float laufzeit;
	/**
	 * Date patterns that parseDate tries, in this order, for each locale in LOCALES. "kk" is the
	 * hour of day from 1 to 24.
	 */
	private final String[] TIME_FORMATS = {"yyyy-MM-dd kk:mm:ss", "dd.MM.yyyy", "dd-MMM-yy"};
	private final Locale[] LOCALES = {Locale.GERMANY, Locale.US};
	private String heizwaermebedarfKlasse;
	private Float heizwaermebedarfWert;
	private String fgeeKlasse;
	private Float fgeeWert;
	private Float nettomietem2bis;
	private Float nettomietem2von;
	private Float kaufpreism2bis;
	private Float kaufpreism2von;
	private String naehe;
	private Float heizkostenm2;
	private Float betriebskostenm2;
	/**
	 * Both of these hold parsed HTML, and their getters return the plain text through toString.
	 */
	private Spanned openimmozusatz;
	private Spanned kautionfreitext;

	/**
	 * Maps each result and interns it, so a repeated objid yields the instance already cached,
	 * then runs setFlags for every list entry inside one database transaction. If two results
	 * share an objid, the list holds that one instance twice with the later result's values, and
	 * setFlags runs on it twice. An empty input gives an empty list and an empty transaction.
	 */
	public static List<EstateDataImpl> estateListFromGsonResult(List<Result> result) {
		List<EstateDataImpl> list = new ArrayList<EstateDataImpl>();

		for (Result r:result) {
			// intern may return an older cached instance instead of the one just built, and the
			// returned instance is what goes into the list.
			list.add(fromGsonResult(r).intern());
		}

		try {
			Database.instance().beginTransaction();
			for (EstateDataImpl e:list) {
				e.setFlags();
			}

			// Reached only if every setFlags call returned normally. Otherwise endTransaction in
			// the finally block closes the transaction without marking it successful.
			Database.instance().setTransactionSuccessful();
		} finally {
			Database.instance().endTransaction();
		}

		return list;
	}

	/**
	 * Builds a fresh estate that is not yet interned from one result: header ids and dates first,
	 * then one type for each non-null category field, then plain values, address, agent and
	 * images. Setters that ignore null, such as the description, name, commission and energy-class
	 * setters, leave their fields unset when the result lacks those values.
	 */
	private static EstateDataImpl fromGsonResult(Result result) {
		EstateDataImpl estate = new EstateDataImpl();
		Header head = result.getHeader();

		// Ids and dates come first because intern looks up by the objid and setFlags later needs
		// mModified.
		estate.setObjId(head.getObjid());
		estate.setObjTypeId(head.getObjtypeid());
		estate.setCreated(head.getCreated());
		estate.setModified(head.getModified());

		Data data = result.getData();

		// Each category that is present adds one type to the set, so an object can carry several
		// types, for example HOUSE and TOP_FLOOR. getMostImportantObjectType later picks one of
		// them.
		if (data.getKat201() != null) {
			estate.addObjectType(ObjectType.HOUSE);
		}
		if (data.getKat202() != null) {
			estate.addObjectType(ObjectType.APPARTMENT);
		}
		if (data.getKat203() != null) {
			estate.addObjectType(ObjectType.TAVERN);
		}
		if (data.getKat204() != null) {
			estate.addObjectType(ObjectType.ESTATE);
		}
		if (data.getKat206() != null) {
			estate.addObjectType(ObjectType.OFFICE);
		}
		if (data.getKat423() != null) {
			estate.addObjectType(ObjectType.APPARTMENT_BUILDING);
		}
		if (data.getKat430() != null) {
			estate.addObjectType(ObjectType.BARE_ATTIC);
		}
		if (data.getKat431() != null) {
			estate.addObjectType(ObjectType.TOP_FLOOR);
		}
		if (data.getKat38323() != null) {
			estate.addObjectType(ObjectType.SHAREDFLAT);
		}

		estate.setAnzahlparkplaetze(data.getAnzahlParkplaetze());
		if (data.getAnzahlZimmer() != null) {
			estate.setAnzahlzimmer(Float.valueOf(data.getAnzahlZimmer()));
		}
		estate.setBalkon(data.getBalkon());
		estate.setBeschreibung(data.getBeschreibung());
		estate.setBetriebskosten(data.getBetriebskosten());
		estate.setGartenflaeche(data.getGartenflaeche());
		estate.setGesamtflaeche(data.getGesamtflaeche());
		estate.setGrundflaeche(data.getGrundflaeche());
		// Range bounds are stored as Long through longValue(). Only values that are present are
		// converted, so absent bounds stay null.
		if (data.getGrundflaecheVon() != null) {
			estate.setGrundflaechevon(data.getGrundflaecheVon().longValue());
		}
		if (data.getGrundflaecheBis() != null) {
			estate.setGrundflaechebis(data.getGrundflaecheBis().longValue());
		}
		estate.setHeizkosten(data.getHeizkosten());
		estate.setPrivatangebotbezahlt(data.getPrivatangebotBezahlt());
		estate.setKaltmiete(data.getKaltmiete());
		estate.setKauf(data.getKauf());
		estate.setKaufpreis(data.getKaufpreis());
		if (data.getKaufpreisBis() != null) {
			estate.setKaufpreisbis(data.getKaufpreisBis().longValue());
		}
		estate.setKaution(data.getKaution());
		estate.setMiete(data.getMiete());
		estate.setMietegesamt(data.getMieteGesamt());
		estate.setMoebliert(data.getMoebliert());
		estate.setName(data.getName());
		estate.setNettokaltmiete(data.getNettokaltmiete());
		estate.setNutzflaeche(data.getNutzflaeche());
		estate.setOpenimmoobjektid(data.getOpenimmoObjektId());
		estate.setProvisionsfrei(data.getProvisionsfrei());
		estate.setProvison(data.getProvison());
		estate.setSofortbeziehbar(data.getSofortBeziehbar());
		estate.setTerrasse(data.getTerrasse());
		estate.setTerrassenflaeche(data.getTerrassenflaeche());
		estate.setUstnettomiete(data.getUstNettomiete());
		estate.setUnbefristet(data.getUnbefristet());
		estate.setVerbaubareflaeche(data.getVerbaubareFlaeche());
		estate.setVerbauteflaeche(data.getVerbauteFlaeche());
		estate.setVideo(data.getVideo());
		estate.setWarmmiete(data.getWarmmiete());
		estate.setWohnflaeche(data.getWohnflaeche());
		estate.setHeizwaermebedarfWert(data.getHeizwaermebedarf());
		estate.setHeizwaermebedarfKlasse(data.getKlasseHeizwaermebedarf());
		estate.setFgeeWert(data.getFgee());
		estate.setFgeeKlasse(data.getKlasseFgee());
		estate.setOpenimmoZusatz(data.getOpenimmoZusatz());
		estate.setKautionFreitext(data.getKautionFreitext());

		estate.setNettoMieteM2Von(data.getNettoMieteM2Von());
		estate.setNettoMieteM2Bis(data.getNettoMieteM2Bis());
		estate.setKaufpreisM2Von(data.getKaufpreisM2Von());
		estate.setKaufpreisM2Bis(data.getKaufpreisM2Bis());
		estate.setHeizkostenM2(data.getHeizkostenProM2());
		estate.setBetriebskostenM2(data.getBetriebskostenProM2());

		estate.setNaehe(data.getNaehe());
		estate.setAdresse(AddressImpl.fromGsonAddresse(data.getAdresse()));
		estate.setAgent(AgentImpl.fromGsonMakler(data.getMakler()));

		// Photos come first in one list and floor plans after them. Each URL is the shared image
		// prefix followed by the entry's relative url. The builder is cleared before each entry so
		// that an entry's URL does not carry the previous one. If both inputs are present but
		// empty, bilder stays null rather than becoming an empty list.
		if ((data.getBild() != null) || (data.getGrundriss() != null)) {
			StringBuilder sb = new StringBuilder();
			List<WNImage> list = new ArrayList<WNImage>();

			if (data.getBild() != null)
				for (Bild b:data.getBild()) {
					sb.setLength(0);
					list.add(new WNImage(b.getText(), sb.append(SydetoHttpClientManager.sImageUrlPrefix).append(b.getUrl()).toString()));
				}
			if (data.getGrundriss() != null)
				for (Grundris b:data.getGrundriss()) {
					sb.setLength(0);
					list.add(new WNImage(b.getText(), sb.append(SydetoHttpClientManager.sImageUrlPrefix).append(b.getUrl()).toString()));
				}
			if (list.size() > 0) {
				estate.setBilder(list);
			}
		}

		estate.setDetailsList(data.getAttListe());
		estate.setWebsiteLink(data.getWebsiteLink());

		return estate;
	}

	/**
	 * Returns the most significant ObjectType out a Set of ObjectTypes
	 */
	public static ObjectType getMostImportantObjectType(Set<ObjectType> oTList){
		// Checks the types in a fixed priority, with SHAREDFLAT first and TOP_FLOOR last, and
		// returns the first one present, so {APPARTMENT, TOP_FLOOR} gives APPARTMENT. An empty
		// set, or one holding only other types, gives null.
		if(oTList.contains(ObjectType.SHAREDFLAT))
			return ObjectType.SHAREDFLAT;
		else if(oTList.contains(ObjectType.HOUSE))
			return ObjectType.HOUSE;
		else if(oTList.contains(ObjectType.APPARTMENT))
			return ObjectType.APPARTMENT;
		else if(oTList.contains(ObjectType.ESTATE))
			return ObjectType.ESTATE;
		else if(oTList.contains(ObjectType.OFFICE))
			return ObjectType.OFFICE;
		else if(oTList.contains(ObjectType.TAVERN))
			return ObjectType.TAVERN;
		else if(oTList.contains(ObjectType.APPARTMENT_BUILDING))
			return ObjectType.APPARTMENT_BUILDING;
		else if(oTList.contains(ObjectType.BARE_ATTIC))
			return ObjectType.BARE_ATTIC;
		else if(oTList.contains(ObjectType.TOP_FLOOR))
			return ObjectType.TOP_FLOOR;
		return null;
	}

	/**
	 * Returns the single cached instance for this objid. On the first sighting this object is
	 * stored and returned. Later, the stored instance takes this object's values through inherit
	 * and is returned in its place, so callers must use the return value rather than the receiver.
	 */
	public EstateDataImpl intern() {
		EstateDataImpl o;

		// The class lock is the one clearOldFavoriteStates holds over ESTATE_TABLE.
		synchronized (EstateDataImpl.class) {
			o = ESTATE_TABLE.get(getObjId());
			if (o == null) {
				ESTATE_TABLE.put(getObjId(), this);
				o = this;
			} else {
				// The stored instance keeps the map's key object, which the weak map holds only
				// through it.
				mObjId = o.mObjId;
				// mObjId was just set to the stored key, so inherit copies that same key object
				// back into the stored instance instead of this object's own Long.
				o.inherit(this);
			}
		}
		return o;
	}

	/**
	 * Searches over the ESTATE_TABLE and checks for the entries if they are in the favourites.
	 * If not, the function sets the estates access parameter for the ESTATE_TABLE entry to false.
	 * @param favorites Array of the current favorites
	 */
	public static synchronized void clearOldFavoriteStates(EstateDataModel[] favorites){
		// found records whether the current cache entry matched some favourite, and it is reset
		// after each entry.
		boolean found = false;
		synchronized (ESTATE_TABLE) {
			try {
				for (Map.Entry<Long, EstateDataImpl> e:ESTATE_TABLE.entrySet()) { //iterate over the WeakHashMap
					for (EstateDataModel eDM:favorites){ //look for the "favourite" equivalent for each WeakHashMap entry
						// Null-safe id comparison: two null ids count as equal, and otherwise
						// equals decides. A favourite with id 5 therefore matches a cached estate
						// with id 5 even when the two Long objects differ.
						if(eDM.getObjId() == null ? e.getValue().getObjId() == null : eDM.getObjId().equals(e.getValue().getObjId())){
							found = true;
							break;
						}
					}
					if(!found) //set all non-favourites to false
						e.getValue().setInMerkliste(false);
					found = false;
				}
			} catch (ConcurrentModificationException e){
				Log.e(null, e);
			}
		}

		// The ids still cached are copied into an array and handed to the database's own cleanup,
		// still under the class lock taken by this synchronized method.
		Long[] longIds = ESTATE_TABLE.keySet().toArray(new Long[0]);
		Database.instance().clearOldFavoriteStates(longIds);
	}

	/**
	 * Overwrites this cached instance with the newer instance's values, field by field. Plain
	 * fields take the newer value even when it is null, so a value missing from a later result
	 * clears the earlier one. Agent and address are updated in place rather than replaced, so
	 * anyone holding this estate's AgentImpl or AddressImpl sees the new values.
	 */
	private void inherit(EstateDataImpl estate) { // inheriting from newer apartments
													// (this method should overwrite all apartment attributes)
		mObjId = estate.mObjId;
		mObjTypeId = estate.mObjTypeId;
		mCreated = estate.mCreated;
		mModified = estate.mModified;
		sss = estate.sss;
		strasseanzeigen = estate.strasseanzeigen;
		anlageobjekt = estate.anlageobjekt;
		anzahlparkplaetze = estate.anzahlparkplaetze;
		anzahlzimmer = estate.anzahlzimmer;
		balkon = estate.balkon;
		balkonterrasse = estate.balkonterrasse;
		beschreibung = estate.beschreibung;
		betriebskosten = estate.betriebskosten;
		bilder = estate.bilder;		
		buerokauf = estate.buerokauf;
		bueromiete = estate.bueromiete;
		detailsList = estate.detailsList;
		eigentumswohnung = estate.eigentumswohnung;		
		garten = estate.garten;
		gartenflaeche = estate.gartenflaeche;
		gesamtflaeche = estate.gesamtflaeche;
		grundflaeche = estate.grundflaeche;
		grundflaechebis = estate.grundflaechebis;
		grundflaechevon = estate.grundflaechevon;
		hauskauf = estate.hauskauf;
		hausmiete = estate.hausmiete;
		heizkosten = estate.heizkosten;
		privatangebotbezahlt = estate.privatangebotbezahlt;
		kaltmiete = estate.kaltmiete;
		kauf = estate.kauf;
		kaufpreis = estate.kaufpreis;
		kaufpreisbis = estate.kaufpreisbis;
		kaution = estate.kaution;
		laufzeitbis = estate.laufzeitbis;
		mietdauerbis = estate.mietdauerbis;
		mietdauervon = estate.mietdauervon;
		miete = estate.miete;
		mietebis = estate.mietebis;
		mietkauf = estate.mietkauf;
		mietegesamt = estate.mietegesamt;
		mietwohnung = estate.mietwohnung;
		mobilar = estate.mobilar;
		moebliert = estate.moebliert;
		name = estate.name;
		nettokaltmiete = estate.nettokaltmiete;
		nutzbareflaeche = estate.nutzbareflaeche;
		nutzflaeche = estate.nutzflaeche;
		nutzflaechebis = estate.nutzflaechebis;
		nutzflaechevon = estate.nutzflaechevon;
		objecttypes = estate.objecttypes;
		openimmoobjektid = estate.openimmoobjektid;
		pacht = estate.pacht;
		preism2 = estate.preism2;
		privatangebot = estate.privatangebot;
		provisionsfrei = estate.provisionsfrei;
		provison = estate.provison;
		sofortbeziehbar = estate.sofortbeziehbar;
		statusimmobilie = estate.statusimmobilie;
		terrasse = estate.terrasse;
		terrassenflaeche = estate.terrassenflaeche;
		ustnettomiete = estate.ustnettomiete;
		unbefristet = estate.unbefristet;
		verbaubareflaeche = estate.verbaubareflaeche;
		verbauteflaeche = estate.verbauteflaeche;
		video = estate.video;
		warmmiete = estate.warmmiete;
		wohnbaugefoerdert = estate.wohnbaugefoerdert;
		wohnflaeche = estate.wohnflaeche;
		heizwaermebedarfKlasse = estate.heizwaermebedarfKlasse;
		heizwaermebedarfWert = estate.heizwaermebedarfWert;
		fgeeKlasse = estate.fgeeKlasse;
		fgeeWert = estate.fgeeWert;

		nettomietem2bis = estate.nettomietem2bis;
		nettomietem2von = estate.nettomietem2von;
		kaufpreism2bis = estate.kaufpreism2bis;
		kaufpreism2von = estate.kaufpreism2von;
		heizkostenm2 = estate.heizkostenm2;
		betriebskostenm2 = estate.betriebskostenm2;

		isNew = estate.isNew;
		hasPosition = estate.hasPosition;
		isFavorite = estate.isFavorite;
		isContactedMail = estate.isContactedMail;
		isContactedPhone = estate.isContactedPhone;
		isDetailViewed = estate.isDetailViewed;

		websitelink = estate.websitelink;
		naehe = estate.naehe;
		openimmozusatz = estate.openimmozusatz;
		kautionfreitext = estate.kautionfreitext;
		laufzeit = estate.laufzeit;

		// A null incoming agent keeps the current one. A missing current agent is created first so
		// that the copy below has a target. The cast requires the current agent, when present, to
		// be an AgentImpl.
		AgentModel newer = estate.getAgent();
		AgentImpl older = (AgentImpl)mAgent;
		if (older == null && newer != null) {
			older = new AgentImpl();
			mAgent = older;
		}
		if (newer != null && older != null) {
			older.setCompany(newer.getCompany());
			older.setLogo(newer.getLogo());
			older.setMaid(newer.getMaid());
			older.setObjId(newer.getObjId());

			older.setCity(newer.getCity());
			older.setPLZ(newer.getPLZ());
			older.setStreet(newer.getStreet());
			older.setPhone(newer.getPhone());
			
			older.setMaFirstName(newer.getMaFirstName());
			older.setMaLastName(newer.getMaLastName());
			older.setMaPhone(newer.getMaPhone());
		}

		// olderAddress is this instance's address and receives values; newerAddress is the
		// incoming one. A null incoming address keeps the current one. Otherwise the current object
		// is updated in place, or created if missing.
		AddressImpl olderAddress = (AddressImpl) adresse;
		AddressModel newerAddress = estate.adresse;
		if((olderAddress==null)&&(newerAddress!=null)){
			olderAddress = new AddressImpl();
			adresse = olderAddress;
		}
		if(olderAddress!=null&&newerAddress!=null){
			olderAddress.setPLZ(newerAddress.getPLZ());
			olderAddress.setCity(newerAddress.getCity());
			olderAddress.setStreet(newerAddress.getStreet());
			// Coordinates, accuracy and radius are copied too, so isPresentableOnMap follows the
			// newer radius.
			olderAddress.setLatE6(newerAddress.getLatE6());
			olderAddress.setLonE6(newerAddress.getLonE6());
			olderAddress.setAccuracy(newerAddress.getAccuracy());			
			olderAddress.setRadius(newerAddress.getRadius());
		}
	}

	public Long getObjId() {
		return mObjId;
	}

	public void setObjId(Long objid) {
		mObjId = objid;
	}

	public Long getObjTypeId() {
		return mObjTypeId;
	}

	public void setObjTypeId(Long objtypeid) {
	    this.mObjTypeId = objtypeid;
	}

	public Date getCreated() {
		return mCreated;
	}

	public void setCreated(Date created) {
		this.mCreated = created;
	}

	public Date getModified() {
		return mModified;
	}

	public void setModified(Date modified) {
		this.mModified = modified;
	}

	public String getSss() {
		return sss;
	}

	public void setSss(String sss) {
	    this.sss = sss;
	}


	public AddressModel getAdresse() {
		return adresse;
	}

	public void setAdresse(AddressModel adresse) {
		this.adresse = adresse;
	}

	public Boolean isStrasseanzeigen() {
	    return strasseanzeigen;
	}

	public void setStrasseanzeigen(Boolean strasseanzeigen) {
	    this.strasseanzeigen = strasseanzeigen;
	}

	public Boolean isAnlageobjekt() {
	    return anlageobjekt;
	}

	public void setAnlageobjekt(Boolean anlageobjekt) {
	    this.anlageobjekt = anlageobjekt;
	}

	public Float getAnzahlparkplaetze() {
	    return anzahlparkplaetze;
	}

	public void setAnzahlparkplaetze(Float anzahlparkplaetze) {
	    this.anzahlparkplaetze = anzahlparkplaetze;
	}

	public Float getAnzahlzimmer() {
	    return anzahlzimmer;
	}

	public void setAnzahlzimmer(Float anzahlzimmer) {
	    this.anzahlzimmer = anzahlzimmer;
	}

	public Boolean isBalkon() {
	    return balkon;
	}

	public void setBalkon(Boolean balkon) {
	    this.balkon = balkon;
	}

	public Boolean isBalkonterrasse() {
	    return balkonterrasse;
	}

	public void setBalkonterrasse(Boolean balkonterrasse) {
	    this.balkonterrasse = balkonterrasse;
	}

	public Spanned getBeschreibung() {
	    return beschreibung;
	}

	/**
	 * A null description keeps the previous one. Otherwise the HTML is parsed into a styled
	 * Spanned, which getBeschreibung returns as is.
	 */
	public void setBeschreibung(String beschreibung) {
		if (beschreibung != null) {
		    this.beschreibung = Html.fromHtml(beschreibung);
		}
	}

	public Float getBetriebskosten() {
	    return betriebskosten;
	}

	public void setBetriebskosten(Float betriebskosten) {
	    this.betriebskosten = betriebskosten;
	}

	public List<WNImage> getBilder() {
	    return bilder;
	}

	/**
	 * Stores the caller's list reference. addBild appends to this same list object, so the list
	 * must be modifiable if addBild is used afterwards.
	 */
	public void setBilder(List<WNImage> b) {
	    this.bilder = b;
	}

	/**
	 * Creates the list lazily on the first add, so bilder stays null until an image exists.
	 */
	public void addBild(WNImage i) {
	    if (this.bilder == null)
	    	this.bilder = new ArrayList<WNImage>();
	    this.bilder.add(i);
	}

	public List<String> getDetailsList() {
	    return detailsList;
	}

	/**
	 * Keeps the given reference. addDetail appends to it and creates a new list only when none is
	 * set.
	 */
	public void setDetailsList(List<String> list) {
		this.detailsList = list;
	}

	public void addDetail(String d) {
	    if (detailsList == null)
	    	detailsList = new ArrayList<String>();
	    detailsList.add(d);
	}

	public Boolean isBuerokauf() {
	    return buerokauf;
	}

	public void setBuerokauf(Boolean buerokauf) {
	    this.buerokauf = buerokauf;
	}

	public Boolean isBueromiete() {
	    return bueromiete;
	}

	public void setBueromiete(Boolean bueromiete) {
	    this.bueromiete = bueromiete;
	}

	public Boolean isEigentumswohnung() {
	    return eigentumswohnung;
	}

	public void setEigentumswohnung(Boolean eigentumswohnung) {
	    this.eigentumswohnung = eigentumswohnung;
	}

	public Boolean isGarten() {
	    return garten;
	}

	public void setGarten(Boolean garten) {
	    this.garten = garten;
	}

	public Float getGartenflaeche() {
	    return gartenflaeche;
	}

	public void setGartenflaeche(Float gartenflaeche) {
	    this.gartenflaeche = gartenflaeche;
	}

	public Float getGesamtflaeche() {
	    return gesamtflaeche;
	}

	public void setGesamtflaeche(Float gesamtflaeche) {
	    this.gesamtflaeche = gesamtflaeche;
	}

	public Float getGrundflaeche() {
	    return grundflaeche;
	}

	public void setGrundflaeche(Float grundflaeche) {
	    this.grundflaeche = grundflaeche;
	}

	public Long getGrundflaechebis() {
	    return grundflaechebis;
	}

	public void setGrundflaechebis(Long grundflaechebis) {
	    this.grundflaechebis = grundflaechebis;
	}

	public Long getGrundflaechevon() {
	    return grundflaechevon;
	}

	public void setGrundflaechevon(Long grundflaechevon) {
	    this.grundflaechevon = grundflaechevon;
	}

	public Boolean isHauskauf() {
	    return hauskauf;
	}

	public void setHauskauf(Boolean hauskauf) {
	    this.hauskauf = hauskauf;
	}

	public Boolean isHausmiete() {
	    return hausmiete;
	}

	public void setHausmiete(Boolean hausmiete) {
	    this.hausmiete = hausmiete;
	}

	public Float getHeizkosten() {
	    return heizkosten;
	}

	public void setHeizkosten(Float heizkosten) {
	    this.heizkosten = heizkosten;
	}

	public Boolean isPrivatangebotbezahlt() {
	    return privatangebotbezahlt;
	}

	public void setPrivatangebotbezahlt(Boolean privatangebotbezahlt) {
	    this.privatangebotbezahlt = privatangebotbezahlt;
	}

	public Float getKaltmiete() {
	    return kaltmiete;
	}

	public void setKaltmiete(Float kaltmiete) {
	    this.kaltmiete = kaltmiete;
	}

	public Boolean isKauf() {
	    return kauf;
	}

	public void setKauf(Boolean kauf) {
	    this.kauf = kauf;
	}

	public Float getKaufpreis() {
	    return kaufpreis;
	}

	public void setKaufpreis(Float kaufpreis) {
	    this.kaufpreis = kaufpreis;
	}

	public Long getKaufpreisbis() {
	    return kaufpreisbis;
	}

	public void setKaufpreisbis(Long kaufpreisbis) {
	    this.kaufpreisbis = kaufpreisbis;
	}

	public Float getKaution() {
	    return kaution;
	}

	public void setKaution(Float kaution) {
	    this.kaution = kaution;
	}

	public Date getLaufzeitbis() {
	    return laufzeitbis;
	}

	/**
	 * Only the first successful parse takes effect, and once a date is stored later calls are
	 * ignored. An unparseable string leaves the field null, so a later call can still set it.
	 */
	public void setLaufzeitbis(String laufzeitbis) {
		if (this.laufzeitbis == null)
			this.laufzeitbis = parseDate(laufzeitbis);
	}

	public Long getMietdauerbis() {
	    return mietdauerbis;
	}

	public void setMietdauerbis(Long mietdauerbis) {
	    this.mietdauerbis = mietdauerbis;
	}

	public Long getMietdauervon() {
	    return mietdauervon;
	}

	public void setMietdauervon(Long mietdauervon) {
	    this.mietdauervon = mietdauervon;
	}

	public Boolean isMiete() {
	    return miete;
	}

	public void setMiete(Boolean miete) {
	    this.miete = miete;
	}

	public Long getMietebis() {
	    return mietebis;
	}

	public void setMietebis(Long mietebis) {
	    this.mietebis = mietebis;
	}

	public Boolean isMietkauf() {
	    return mietkauf;
	}

	public void setMietkauf(Boolean mietkauf) {
	    this.mietkauf = mietkauf;
	}

	public Float getMietegesamt() {
	    return mietegesamt;
	}

	public void setMietegesamt(Float mietegesamt) {
	    this.mietegesamt = mietegesamt;
	}

	public Boolean isMietwohnung() {
	    return mietwohnung;
	}

	public void setMietwohnung(Boolean mietwohnung) {
	    this.mietwohnung = mietwohnung;
	}

	public Float getMobilar() {
	    return mobilar;
	}

	public void setMobilar(Float mobilar) {
	    this.mobilar = mobilar;
	}

	public Boolean isMoebliert() {
	    return moebliert;
	}

	public void setMoebliert(Boolean moebliert) {
	    this.moebliert = moebliert;
	}

	public String getName() {
	    return name;
	}

	/* Strips HTML markup, keeping the plain text */
	public void setName(String name) {
		if (name != null) {
			this.name = Html.fromHtml(name).toString();
		}
	}

	public Float getNettokaltmiete() {
	    return nettokaltmiete;
	}

	public void setNettokaltmiete(Float nettokaltmiete) {
	    this.nettokaltmiete = nettokaltmiete;
	}

	public Float getNutzbareflaeche() {
	    return nutzbareflaeche;
	}

	public void setNutzbareflaeche(Float nutzbareflaeche) {
	    this.nutzbareflaeche = nutzbareflaeche;
	}

	public Float getNutzflaeche() {
	    return nutzflaeche;
	}

	public void setNutzflaeche(Float nutzflaeche) {
	    this.nutzflaeche = nutzflaeche;
	}

	public Long getNutzflaechebis() {
	    return nutzflaechebis;
	}

	public void setNutzflaechebis(Long nutzflaechebis) {
	    this.nutzflaechebis = nutzflaechebis;
	}

	public Long getNutzflaechevon() {
	    return nutzflaechevon;
	}

	public void setNutzflaechevon(Long nutzflaechevon) {
	    this.nutzflaechevon = nutzflaechevon;
	}

	/**
	 * Returns the live set, not a copy, so changes the caller makes affect this estate.
	 */
	public Set<ObjectType> getObjectType() {
	    return objecttypes;
	}

	public void addObjectType(ObjectType type) {
		objecttypes.add(type);
	}

	public void setObjectTypes(Set<ObjectType> list) {
		objecttypes = list;
	}

	public String getOpenimmoobjektid() {
	    return openimmoobjektid;
	}

	public void setOpenimmoobjektid(String openimmoobjektid) {
	    this.openimmoobjektid = openimmoobjektid;
	}

	public Float getPacht() {
	    return pacht;
	}

	public void setPacht(Float pacht) {
	    this.pacht = pacht;
	}

	public Float getPreism2() {
	    return preism2;
	}

	public void setPreism2(Float preism2) {
	    this.preism2 = preism2;
	}

	public Boolean isPrivatangebot() {
	    return privatangebot;
	}

	public void setPrivatangebot(Boolean privatangebot) {
	    this.privatangebot = privatangebot;
	}

	public Boolean isProvisionsfrei() {
	    return provisionsfrei;
	}

	public void setProvisionsfrei(Boolean provisionsfrei) {
	    this.provisionsfrei = provisionsfrei;
	}

	public String getProvison() {
	    return provison;
	}

	/* Strips HTML markup, keeping the plain text */
	public void setProvison(String provison) {
		if (provison != null) {
		    this.provison = Html.fromHtml(provison).toString();
		}
	}

	public Boolean isSofortbeziehbar() {
	    return sofortbeziehbar;
	}

	public void setSofortbeziehbar(Boolean sofortbeziehbar) {
	    this.sofortbeziehbar = sofortbeziehbar;
	}

	public Boolean isStatusimmobilie() {
	    return statusimmobilie;
	}

	public void setStatusimmobilie(Boolean statusimmobilie) {
	    this.statusimmobilie = statusimmobilie;
	}

	public Boolean isTerrasse() {
	    return terrasse;
	}

	public void setTerrasse(Boolean terrasse) {
	    this.terrasse = terrasse;
	}

	public Float getTerrassenflaeche() {
	    return terrassenflaeche;
	}

	public void setTerrassenflaeche(Float terrassenflaeche) {
	    this.terrassenflaeche = terrassenflaeche;
	}

	public Float getUstnettomiete() {
	    return ustnettomiete;
	}

	public void setUstnettomiete(Float ustnettomiete) {
	    this.ustnettomiete = ustnettomiete;
	}

	public Boolean isUnbefristet() {
	    return unbefristet;
	}

	public void setUnbefristet(Boolean unbefristet) {
	    this.unbefristet = unbefristet;
	}

	public Float getVerbaubareflaeche() {
	    return verbaubareflaeche;
	}

	public void setVerbaubareflaeche(Float verbaubareflaeche) {
	    this.verbaubareflaeche = verbaubareflaeche;
	}

	public Float getVerbauteflaeche() {
	    return verbauteflaeche;
	}

	public void setVerbauteflaeche(Float verbauteflaeche) {
	    this.verbauteflaeche = verbauteflaeche;
	}

	public String getVideo() {
	    return video;
	}

	public void setVideo(String video) {
	    this.video = video;
	}

	public Float getWarmmiete() {
	    return warmmiete;
	}

	public void setWarmmiete(Float warmmiete) {
	    this.warmmiete = warmmiete;
	}

	public Boolean isWohnbaugefoerdert() {
	    return wohnbaugefoerdert;
	}

	public void setWohnbaugefoerdert(Boolean wohnbaugefoerdert) {
	    this.wohnbaugefoerdert = wohnbaugefoerdert;
	}

	public Float getWohnflaeche() {
	    return wohnflaeche;
	}

	public void setWohnflaeche(Float wohnflaeche) {
	    this.wohnflaeche = wohnflaeche;
	}

	public AgentModel getAgent() {
	    return mAgent;
	}

	public void setAgent(AgentModel agent) {
	    this.mAgent = agent;
	}

	/**
	 * Parses with parseDate. A string that matches none of the patterns stores null and logs an
	 * error.
	 */
	public void setCreated(String string) {
		mCreated = parseDate(string);
	}

	public void setModified(String string) {
		mModified = parseDate(string);
	}

	public String getWebsiteLink() {
		return websitelink;
	}

	private void setWebsiteLink(String websitelink) {
		this.websitelink = websitelink;
    }

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Writes the flag to the database row for this objid before updating the field, which requires
	 * the objid to be set.
	 */
	public void setNew(boolean isNew){
		Database db = Database.instance();

		db.setNew(getObjId(), isNew);
		this.isNew = isNew;
	}

	public boolean hasShownDetails() {
		return isDetailViewed;
	}

	/**
	 * Same order as setNew: the database row is written first, then the field.
	 */
	public void setHasShownDetails(boolean hasShownDetails) {
		Database.instance().setDetailViewed(getObjId(), hasShownDetails);
		isDetailViewed = hasShownDetails;
	}

	/**
	 * Only an address whose radius is exactly 1 counts for the map. A missing address, a missing
	 * radius or any other radius returns false.
	 */
	public boolean isPresentableOnMap() {
		return ((adresse != null) &&
				(adresse.getRadius() != null) && (adresse.getRadius() == 1));
	}

	public boolean isInMerkliste(){
		return isFavorite;
	}

	/**
	 * Writes the favourite flag to the database first. clearOldFavoriteStates uses this setter to
	 * reset entries.
	 */
	public void setInMerkliste(boolean isInMerkliste){
		Database db = Database.instance();

		db.setFavorite(getObjId(), isInMerkliste);
		isFavorite = isInMerkliste;
	}

	public boolean hasBeenContactedMail(){
		return isContactedMail;
	}

	public boolean hasBeenContactedPhone(){
		return isContactedPhone;
	}

	public void setHasBeenContactedMail(boolean hasBeenContatcted){
		Database db = Database.instance();

		db.setContactedMail(getObjId(), hasBeenContatcted);
		isContactedMail = hasBeenContatcted;
	}
	public void setHasBeenContactedPhone(boolean hasBeenContacted){
		Database db = Database.instance();

		db.setContactedPhone(getObjId(), hasBeenContacted);
		isContactedPhone = hasBeenContacted;
	}

	/**
	 * Registers the objid in the database, derives isNew from the modification date and loads the
	 * other flags from their database rows. It needs mModified to be set, because the calendar is
	 * moved to that date. isNew is true when the modification date falls on the same day-of-year
	 * number as now, for example day 45 for both, and the result is written back to the database
	 * in either case.
	 */
	public void setFlags() {
		Database db = Database.instance();

		db.newEstate(mObjId);

		// today is read before setTime, because the same calendar is then moved to the
		// modification date.
		GregorianCalendar gCal = new GregorianCalendar();
		int today = gCal.get(GregorianCalendar.DAY_OF_YEAR);
		gCal.setTime(mModified);

		if(gCal.get(GregorianCalendar.DAY_OF_YEAR) == today) {
			isNew = true;
			db.setNew(mObjId, true);
		} else {
			isNew = false;
			db.setNew(mObjId, false);
		}

		// These flags are read back from the database, so values set earlier through the setters
		// survive a new fetch of the same estate.
		isFavorite = db.isFavorite(mObjId);
		isContactedMail = db.isContactedMail(mObjId);
		isContactedPhone = db.isContactedPhone(mObjId);
		isDetailViewed = db.isDetailViewed(mObjId);
	}

	public Float getLaufzeit() {
		return laufzeit;
	}

	public void setLaufzeit(Float laufzeit) {
		this.laufzeit = laufzeit;
	}

	/**
	 * Tries every pattern with the German locale, then with the US locale, because month
	 * abbreviations for "MMM" depend on the locale. The inner break only leaves the pattern loop.
	 * In the US pass the first pattern is still tried and replaces result if it parses, and the
	 * result, now non-null, then ends that pass. If nothing parses, null is returned and an error
	 * is logged.
	 */
	private Date parseDate(String datestring) {
		Date result = null;

		for (Locale l:LOCALES) {
			for (String timeFormat:TIME_FORMATS) {
				try {
					result = new SimpleDateFormat(timeFormat, l).parse(datestring);
				} catch (ParseException e) {
					// yikes, but it's on to a different format.
				}
				if (result != null)
					break;
			}
		}
		if (result == null)
			Log.e(this, "Unparseable Date: "+datestring);
		return result;
	}

	/**
	 * Stores the class only if it matches sEnergyClassPattern in full. Null, or a non-matching
	 * value such as "A+++", leaves the previous class in place.
	 */
	public void setHeizwaermebedarfKlasse(String value) {
		if (value != null) {
			Matcher m = sEnergyClassPattern.matcher(value);
			if (m.matches()) {
				heizwaermebedarfKlasse = value;
			}
		}
	}

	public String getHeizwaermebedarfKlasse() {
		return heizwaermebedarfKlasse;
	}

	public void setHeizwaermebedarfWert(Float value) {
		heizwaermebedarfWert = value;
	}

	public Float getHeizwaermebedarfWert() {
		return heizwaermebedarfWert;
	}

	/**
	 * Applies the same filter as setHeizwaermebedarfKlasse, so a rejected value keeps the earlier
	 * class.
	 */
	public void setFgeeKlasse(String value) {
		if (value != null) {
			Matcher m = sEnergyClassPattern.matcher(value);
			if (m.matches()) {
				fgeeKlasse = value;
			}
		}
	}

	public String getFgeeKlasse() {
		return fgeeKlasse;
	}

	public void setFgeeWert(Float value) {
		fgeeWert = value;
	}

	public Float getFgeeWert() {
		return fgeeWert;
	}

	/**
	 * Returns the text of the parsed HTML without its styling, or null when the text was never
	 * set.
	 */
	public String getOpenimmoZusatz() {
		return openimmozusatz == null? null : openimmozusatz.toString();
	}

	/**
	 * A null argument keeps the earlier text. Otherwise the HTML is parsed and stored as a
	 * Spanned, and setKautionFreitext below works the same way.
	 */
	public void setOpenimmoZusatz(String openimmozusatz) {
		if (openimmozusatz != null) {
			this.openimmozusatz = Html.fromHtml(openimmozusatz);
		}
	}

	public String getKautionFreitext() {
		return kautionfreitext == null? null : kautionfreitext.toString();
	}

	public void setKautionFreitext(String kautionfreitext) {
		if (kautionfreitext != null) {
			this.kautionfreitext = Html.fromHtml(kautionfreitext);
		}
	}

	public Float getNettoMieteM2Von() {
		return nettomietem2von;
	}

	public void setNettoMieteM2Von(Float f) {
		nettomietem2von = f;

	}

	public Float getNettoMieteM2Bis() {
		return nettomietem2bis;
	}

	public void setNettoMieteM2Bis(Float f) {
		nettomietem2bis = f;

	}

	public Float getKaufpreisM2Von() {
		return kaufpreism2von;
	}

	public void setKaufpreisM2Von(Float f) {
		kaufpreism2von = f;

	}

	public Float getKaufpreisM2Bis() {
		return kaufpreism2bis;
	}

	public void setKaufpreisM2Bis(Float f) {
		kaufpreism2bis = f;

	}

	public Float getHeizkostenM2() {
		return heizkostenm2;
	}

	public void setHeizkostenM2(Float f) {
		heizkostenm2 = f;

	}

	public Float getBetriebskostenM2() {
		return betriebskostenm2;
	}

	public void setBetriebskostenM2(Float f) {
		betriebskostenm2 = f;

	}

	public String getNaehe() {
		return naehe;
	}

	public void setNaehe(String n) {
		naehe = n;
	}

	/**
	 * Builds a German relative age from the current time minus the modification time, in whole
	 * seconds. Under 90 minutes it counts minutes, under 24 hours whole hours, and otherwise whole
	 * days. 5000 s gives "vor 83 Minuten", 7200 s gives "vor 2 Stunden", 90000 s gives "vor 1 Tag"
	 * and 200000 s gives "vor 2 Tagen". shortText only shortens the minute and hour units, because
	 * days have no short form. getModified must not be null.
	 */
	public String getUpdateAge(boolean shortText) {
		long now = (new Date()).getTime();
		long update = getModified().getTime();
		long delta = (now - update) / 1000; // seconds
		long hour = 3600L;
		// 90 minutes in seconds: 3600 * 3 / 2 = 5400. The multiplication comes first, so the
		// integer division is exact.
		long hourAndHalf = hour * 3 / 2;
		long day = 24 * 3600L;
		String r;
		StringBuilder sb = new StringBuilder();

		if (delta < hourAndHalf) {
			long minutes = delta / 60;

			r = sb.append("vor ").append(minutes).append(shortText? " Min." : " Minuten").toString();
		} else {
			if (delta < day) {
				long hours = delta / hour;

				r = sb.append("vor ").append(hours).append(shortText? " Std." : " Stunden").toString();
			} else {
				long days = delta / day;

				if (days == 1)
					r = sb.append("vor 1 Tag").toString();
				else
					r = sb.append("vor ").append(days).append(" Tagen").toString();
			}
		}
		return r;
	}
}
