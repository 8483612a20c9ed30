package at.sydeto.android.model.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

	@Expose
	private String name;
	@Expose
	private String beschreibung;
	@Expose
	private List<Bild> bild = new ArrayList<Bild>();
	@Expose
	private Float betriebskosten;
	@Expose
	@SerializedName("miete-gesamt")
	private Float mieteGesamt;
	@Expose
	@SerializedName("anzahl-zimmer")
	private String anzahlZimmer;
	@Expose
	private Float nutzflaeche;
	@Expose
	private Float kauf;
	@Expose
	private Float miete;
	@Expose
	private Float kaltmiete;
	@Expose
	private Float warmmiete;
	@Expose
	private Float kaufpreis;
	@Expose
	private Float kaution;
	@Expose
	private Float nettokaltmiete;
	@Expose
	@SerializedName("ust-nettomiete")
	private Float ustNettomiete;
	@Expose
	private Float moebliert;
	@Expose
	@SerializedName("openimmo-objekt-id")
	private String openimmoObjektId;
	@Expose
	@SerializedName("openimmo-zusatz")
	private String openimmoZusatz;
	@Expose
	private String provison;
	/**
	 * Same default-list rule as bild: empty when the key is absent, null after an explicit JSON
	 * null.
	 */
	@Expose
	private List<Grundris> grundriss = new ArrayList<Grundris>();
	@Expose
	private Float wohnflaeche;
	/**
	 * Same default-list rule as bild.
	 */
	@Expose
	private List<String> attListe = new ArrayList<String>();
	@Expose
	@SerializedName("kat_202")
	private String kat202;
	@Expose
	@SerializedName("kat_200")
	private String kat200;
	@Expose
	@SerializedName("kat_201")
	private String kat201;
	@Expose
	@SerializedName("kat_203")
	private String kat203;
	@Expose
	@SerializedName("kat_204")
	private String kat204;
	@Expose
	@SerializedName("kat_206")
	private String kat206;
	@Expose
	@SerializedName("kat_423")
	private String kat423;
	@Expose
	@SerializedName("kat_430")
	private String kat430;
	@Expose
	@SerializedName("kat_431")
	private String kat431;
	@Expose
	@SerializedName("kat_38323")
	private String kat38323;
	@Expose
	private Adresse adresse;
	@Expose
	@SerializedName("website_link")
	private String websiteLink;
	@Expose
	private Makler makler;
	@Expose
	private Float balkon;
	@Expose
	@SerializedName("anzahl-parkplaetze")
	private Float anzahlParkplaetze;
	@Expose
	@SerializedName("betriebskosten-pro-m")
	private Float betriebskostenProM2;
	@Expose
	private Float gartenflaeche;
	@Expose
	private Float gesamtflaeche;
	@Expose
	private Float grundflaeche;
	@Expose
	@SerializedName("grundflaeche-bis")
	private Float grundflaecheBis;
	@Expose
	@SerializedName("grundflaeche-von")
	private Float grundflaecheVon;
	@Expose
	private Float heizkosten;
	@Expose
	@SerializedName("heizkosten-pro-m")
	private Float heizkostenProM2;
	@Expose
	@SerializedName("privatangebot-bezahlt")
	private Float privatangebotBezahlt;
	@Expose
	@SerializedName("kaufpreis-pro-m-bis")
	private Float kaufpreisM2Bis;
	@Expose
	@SerializedName("kaufpreis-pro-m-von")
	private Float kaufpreisM2Von;
	@Expose
	@SerializedName("kaufpreis-bis")
	private Float kaufpreisBis;
	@Expose
	@SerializedName("miete-von")
	private Long mieteVon;
	@Expose
	@SerializedName("netto-miete-pro-m-bis")
	private Float nettoMieteM2Bis;
	@Expose
	@SerializedName("netto-miete-pro-m-von")
	private Float nettoMieteM2Von;
	@Expose
	@SerializedName("sofort-beziehbar")
	private Float sofortBeziehbar;
	@Expose
	private Float terrasse;
	@Expose
	private Float terrassenflaeche;
	@Expose
	private Float unbefristet;
	@Expose
	@SerializedName("verbaubare-flaeche")
	private Float verbaubareFlaeche;
	@Expose
	@SerializedName("verbaute-flaeche")
	private Float verbauteFlaeche;
	@Expose
	@SerializedName("klasse-heizwaermebedarf")
	private String klasseHeizwaermebedarf;
	@Expose
	private Float heizwaermebedarf;
	@Expose
	@SerializedName("klasse-fgee")
	private String klasseFgee;
	@Expose
	private Float fgee;
	@Expose
	@SerializedName("kaution-freitext")
	private String kautionFreitext;
	@Expose
	private String video;
	@Expose
	private Float provisionsfrei;
	@Expose
	private String naehe;

	/**
	 * 
	 * @return
	 * The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 * The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return
	 * The beschreibung
	 */
	public String getBeschreibung() {
		return beschreibung;
	}

	/**
	 * 
	 * @param beschreibung
	 * The beschreibung
	 */
	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	/**
	 * 
	 * @return
	 * The betriebskosten
	 */
	public Float getBetriebskosten() {
		return betriebskosten;
	}

	/**
	 * 
	 * @param betriebskosten
	 * The betriebskosten
	 */
	public void setBetriebskosten(Float betriebskosten) {
		this.betriebskosten = betriebskosten;
	}

	/**
	 * 
	 * @return
	 * The mieteGesamt
	 */
	public Float getMieteGesamt() {
		return mieteGesamt;
	}

	/**
	 * 
	 * @param mieteGesamt
	 * The miete-gesamt
	 */
	public void setMieteGesamt(Float mieteGesamt) {
		this.mieteGesamt = mieteGesamt;
	}

	/**
	 * 
	 * @return
	 * The anzahlZimmer
	 */
	public String getAnzahlZimmer() {
		return anzahlZimmer;
	}

	/**
	 * 
	 * @param anzahlZimmer
	 * The anzahl-zimmer
	 */
	public void setAnzahlZimmer(String anzahlZimmer) {
		this.anzahlZimmer = anzahlZimmer;
	}

	/**
	 * 
	 * @return
	 * The nutzflaeche
	 */
	public Float getNutzflaeche() {
		return nutzflaeche;
	}

	/**
	 * 
	 * @param nutzflaeche
	 * The nutzflaeche
	 */
	public void setNutzflaeche(Float nutzflaeche) {
		this.nutzflaeche = nutzflaeche;
	}

	/**
	 * 
	 * @return
	 * The kauf
	 */
	public Boolean getKauf() {
		// Null means the key was absent or null. A value of 0.0 gives false, and any other number
		// gives true, including negatives and NaN. The value -0.0 compares equal to 0.0 and so
		// gives false.
		if(kauf == null){
			return null;
		}
		else if(kauf == 0.0){
			return false; 
		}
		else{
			return true;
		}
	}

	/**
	 * 
	 * @param kauf
	 * The kauf
	 */
	public void setKauf(Float kauf) {
		// Takes the raw number, not a Boolean, so the result of getKauf cannot be passed straight
		// back in. Pass 0 for false and any other number for true.
		this.kauf = kauf;
	}

	/**
	 * 
	 * @return
	 * The miete
	 */
	public Boolean getMiete() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(miete == null){
			return null;
		}
		else if(miete == 0.0){
			return false; 
		}
		else{
			return true;
		}
		
	}

	/**
	 * 
	 * @param miete
	 * The miete
	 */
	public void setMiete(Float miete) {
		this.miete = miete;
	}

	/**
	 * 
	 * @return
	 * The bild
	 */
	public List<Bild> getBild() {
		// Returns the held list itself, not a copy, so changes made by the caller show up in this
		// object.
		return bild;
	}

	/**
	 * 
	 * @param bild
	 * The bild
	 */
	public void setBild(List<Bild> bild) {
		this.bild = bild;
	}

	/**
	 * 
	 * @return
	 * The kaltmiete
	 */
	public Float getKaltmiete() {
		return kaltmiete;
	}

	/**
	 * 
	 * @param kaltmiete
	 * The kaltmiete
	 */
	public void setKaltmiete(Float kaltmiete) {
		this.kaltmiete = kaltmiete;
	}

	/**
	 * 
	 * @return
	 * The warmmiete
	 */
	public Float getWarmmiete() {
		return warmmiete;
	}

	/**
	 * 
	 * @param warmmiete
	 * The warmmiete
	 */
	public void setWarmmiete(Float warmmiete) {
		this.warmmiete = warmmiete;
	}

	/**
	 * 
	 * @return
	 * The kaufpreis
	 */
	public Float getKaufpreis() {
		return kaufpreis;
	}

	/**
	 * 
	 * @param kaufpreis
	 * The kaufpreis
	 */
	public void setKaufpreis(Float kaufpreis) {
		this.kaufpreis = kaufpreis;
	}

	/**
	 * 
	 * @return
	 * The kaution
	 */
	public Float getKaution() {
		return kaution;
	}

	/**
	 * 
	 * @param kaution
	 * The kaution
	 */
	public void setKaution(Float kaution) {
		this.kaution = kaution;
	}

	/**
	 * 
	 * @return
	 * The nettokaltmiete
	 */
	public Float getNettokaltmiete() {
		return nettokaltmiete;
	}

	/**
	 * 
	 * @param nettokaltmiete
	 * The nettokaltmiete
	 */
	public void setNettokaltmiete(Float nettokaltmiete) {
		this.nettokaltmiete = nettokaltmiete;
	}

	/**
	 * 
	 * @return
	 * The ustNettomiete
	 */
	public Float getUstNettomiete() {
		return ustNettomiete;
	}

	/**
	 * 
	 * @param ustNettomiete
	 * The ust-nettomiete
	 */
	public void setUstNettomiete(Float ustNettomiete) {
		this.ustNettomiete = ustNettomiete;
	}

	/**
	 * 
	 * @return
	 * The moebliert
	 */
	public Boolean getMoebliert() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(moebliert == null){
			return null;
		}
		else if(moebliert == 0.0){
			return false; 
		}
		else{
			return true;
		}
	}

	/**
	 * 
	 * @param moebliert
	 * The moebliert
	 */
	public void setMoebliert(Float moebliert) {
		this.moebliert = moebliert;
	}

	/**
	 * 
	 * @return
	 * The openimmoObjektId
	 */
	public String getOpenimmoObjektId() {
		return openimmoObjektId;
	}

	/**
	 * 
	 * @param openimmoObjektId
	 * The openimmo-objekt-id
	 */
	public void setOpenimmoObjektId(String openimmoObjektId) {
		this.openimmoObjektId = openimmoObjektId;
	}

	/**
	 * 
	 * @return
	 * The openimmoZusatz
	 */
	public String getOpenimmoZusatz() {
		return openimmoZusatz;
	}

	/**
	 * 
	 * @param openimmoZusatz
	 * The openimmo-zusatz
	 */
	public void setOpenimmoZusatz(String openimmoZusatz) {
		this.openimmoZusatz = openimmoZusatz;
	}

	/**
	 * 
	 * @return
	 * The provison
	 */
	public String getProvison() {
		return provison;
	}

	/**
	 * 
	 * @param provison
	 * The provison
	 */
	public void setProvison(String provison) {
		this.provison = provison;
	}

	/**
	 * 
	 * @return
	 * The grundriss
	 */
	public List<Grundris> getGrundriss() {
		// Returns the held list itself, so the caller's changes reach this object.
		return grundriss;
	}

	/**
	 * 
	 * @param grundriss
	 * The grundriss
	 */
	public void setGrundriss(List<Grundris> grundriss) {
		this.grundriss = grundriss;
	}

	/**
	 * 
	 * @return
	 * The wohnflaeche
	 */
	public Float getWohnflaeche() {
		return wohnflaeche;
	}

	/**
	 * 
	 * @param wohnflaeche
	 * The wohnflaeche
	 */
	public void setWohnflaeche(Float wohnflaeche) {
		this.wohnflaeche = wohnflaeche;
	}

	/**
	 * 
	 * @return
	 * The attListe
	 */
	public List<String> getAttListe() {
		// Returns the held list itself, so the caller's changes reach this object.
		return attListe;
	}

	/**
	 * 
	 * @param attListe
	 * The attListe
	 */
	public void setAttListe(List<String> attListe) {
		this.attListe = attListe;
	}

	/**
	 * 
	 * @return
	 * The kat202
	 */
	public String getKat202() {
		return kat202;
	}

	/**
	 * 
	 * @param kat202
	 * The kat_202
	 */
	public void setKat202(String kat202) {
		this.kat202 = kat202;
	}

	/**
	 * 
	 * @return
	 * The kat200
	 */
	public String getKat200() {
		return kat200;
	}

	/**
	 * 
	 * @param kat200
	 * The kat_200
	 */
	public void setKat200(String kat200) {
		this.kat200 = kat200;
	}

	/**
	 * 
	 * @return
	 * The kat201
	 */
	public String getKat201() {
		return kat201;
	}

	/**
	 * 
	 * @param kat201
	 * The kat_201
	 */
	public void setKat201(String kat201) {
		this.kat201 = kat201;
	}

	/**
	 * 
	 * @return
	 * The kat203
	 */
	public String getKat203() {
		return kat203;
	}

	/**
	 * 
	 * @param kat203
	 * The kat_203
	 */
	public void setKat203(String kat203) {
		this.kat203 = kat203;
	}

	/**
	 * 
	 * @return
	 * The kat204
	 */
	public String getKat204() {
		return kat204;
	}

	/**
	 * 
	 * @param kat204
	 * The kat_204
	 */
	public void setKat204(String kat204) {
		this.kat204 = kat204;
	}

	/**
	 * 
	 * @return
	 * The kat206
	 */
	public String getKat206() {
		return kat206;
	}

	/**
	 * 
	 * @param kat206
	 * The kat_206
	 */
	public void setKat206(String kat206) {
		this.kat206 = kat206;
	}

	/**
	 * 
	 * @return
	 * The kat423
	 */
	public String getKat423() {
		return kat423;
	}

	/**
	 * 
	 * @param kat423
	 * The kat_423
	 */
	public void setKat423(String kat423) {
		this.kat423 = kat423;
	}

	/**
	 * 
	 * @return
	 * The kat430
	 */
	public String getKat430() {
		return kat430;
	}

	/**
	 * 
	 * @param kat430
	 * The kat_430
	 */
	public void setKat430(String kat430) {
		this.kat430 = kat430;
	}

	/**
	 * 
	 * @return
	 * The kat431
	 */
	public String getKat431() {
		return kat431;
	}

	/**
	 * 
	 * @param kat431
	 * The kat_431
	 */
	public void setKat431(String kat431) {
		this.kat431 = kat431;
	}

	/**
	 * 
	 * @return
	 * The kat38323
	 */
	public String getKat38323() {
		return kat38323;
	}

	/**
	 * 
	 * @param kat38323
	 * The kat_38323
	 */
	public void setKat38323(String kat38323) {
		this.kat38323 = kat38323;
	}

	/**
	 * 
	 * @return
	 * The adresse
	 */
	public Adresse getAdresse() {
		return adresse;
	}

	/**
	 * 
	 * @param adresse
	 * The adresse
	 */
	public void setAdresse(Adresse adresse) {
		this.adresse = adresse;
	}

	/**
	 * 
	 * @return
	 * The websiteLink
	 */
	public String getWebsiteLink() {
		return websiteLink;
	}

	/**
	 * 
	 * @param websiteLink
	 * The website_link
	 */
	public void setWebsiteLink(String websiteLink) {
		this.websiteLink = websiteLink;
	}

	/**
	 * 
	 * @return
	 * The makler
	 */
	public Makler getMakler() {
		return makler;
	}

	/**
	 * 
	 * @param makler
	 * The makler
	 */
	public void setMakler(Makler makler) {
		this.makler = makler;
	}

	/**
	 * @return the balkon
	 */
	public Boolean getBalkon() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(balkon == null){
			return null;
		}
		else if(balkon == 0.0){
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * @param balkon the balkon to set
	 */
	public void setBalkon(Float balkon) {
		this.balkon = balkon;
	}

	/**
	 * @return the anzahlParkplaetze
	 */
	public Float getAnzahlParkplaetze() {
		return anzahlParkplaetze;
	}

	/**
	 * @param anzahlParkplaetze the anzahlParkplaetze to set
	 */
	public void setAnzahlParkplaetze(Float anzahlParkplaetze) {
		this.anzahlParkplaetze = anzahlParkplaetze;
	}

	/**
	 * @return the betriebskostenProM2
	 */
	public Float getBetriebskostenProM2() {
		return betriebskostenProM2;
	}

	/**
	 * @param betriebskostenProM2 the betriebskostenProM2 to set
	 */
	public void setBetriebskostenProM2(Float betriebskostenProM2) {
		this.betriebskostenProM2 = betriebskostenProM2;
	}

	/**
	 * @return the gartenflaeche
	 */
	public Float getGartenflaeche() {
		return gartenflaeche;
	}

	/**
	 * @param gartenflaeche the gartenflaeche to set
	 */
	public void setGartenflaeche(Float gartenflaeche) {
		this.gartenflaeche = gartenflaeche;
	}

	/**
	 * @return the gesamtflaeche
	 */
	public Float getGesamtflaeche() {
		return gesamtflaeche;
	}

	/**
	 * @param gesamtflaeche the gesamtflaeche to set
	 */
	public void setGesamtflaeche(Float gesamtflaeche) {
		this.gesamtflaeche = gesamtflaeche;
	}

	/**
	 * @return the grundflaeche
	 */
	public Float getGrundflaeche() {
		return grundflaeche;
	}

	/**
	 * @param grundflaeche the grundflaeche to set
	 */
	public void setGrundflaeche(Float grundflaeche) {
		this.grundflaeche = grundflaeche;
	}

	/**
	 * @return the grundflaecheBis
	 */
	public Float getGrundflaecheBis() {
		return grundflaecheBis;
	}

	/**
	 * @param grundflaecheBis the grundflaecheBis to set
	 */
	public void setGrundflaecheBis(Float grundflaecheBis) {
		this.grundflaecheBis = grundflaecheBis;
	}

	/**
	 * @return the grundflaecheVon
	 */
	public Float getGrundflaecheVon() {
		return grundflaecheVon;
	}

	/**
	 * @param grundflaecheVon the grundflaecheVon to set
	 */
	public void setGrundflaecheVon(Float grundflaecheVon) {
		this.grundflaecheVon = grundflaecheVon;
	}

	/**
	 * @return the heizkosten
	 */
	public Float getHeizkosten() {
		return heizkosten;
	}

	/**
	 * @param heizkosten the heizkosten to set
	 */
	public void setHeizkosten(Float heizkosten) {
		this.heizkosten = heizkosten;
	}

	/**
	 * @return the heizkostenProM2
	 */
	public Float getHeizkostenProM2() {
		return heizkostenProM2;
	}

	/**
	 * @param heizkostenProM2 the heizkostenProM2 to set
	 */
	public void setHeizkostenProM2(Float heizkostenProM2) {
		this.heizkostenProM2 = heizkostenProM2;
	}

	/**
	 * @return the privatangebotBezahlt
	 */
	public Boolean getPrivatangebotBezahlt() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(privatangebotBezahlt == null){
			return null;
		}
		else if(privatangebotBezahlt == 0.0){
			return false;
		}
		else{
			return true;
		}
		
	}

	/**
	 * @param privatangebotBezahlt the privatangebotBezahlt to set
	 */
	public void setPrivatangebotBezahlt(Float privatangebotBezahlt) {
		this.privatangebotBezahlt = privatangebotBezahlt;
	}

	/**
	 * @return the kaufpreisM2Bis
	 */
	public Float getKaufpreisM2Bis() {
		return kaufpreisM2Bis;
	}

	/**
	 * @param kaufpreisM2Bis the kaufpreisM2Bis to set
	 */
	public void setKaufpreisM2Bis(Float kaufpreisM2Bis) {
		this.kaufpreisM2Bis = kaufpreisM2Bis;
	}

	/**
	 * @return the kaufpreisM2Von
	 */
	public Float getKaufpreisM2Von() {
		return kaufpreisM2Von;
	}

	/**
	 * @param kaufpreisM2Von the kaufpreisM2Von to set
	 */
	public void setKaufpreisM2Von(Float kaufpreisM2Von) {
		this.kaufpreisM2Von = kaufpreisM2Von;
	}

	/**
	 * @return the kaufpreisBis
	 */
	public Float getKaufpreisBis() {
		return kaufpreisBis;
	}

	/**
	 * @param kaufpreisBis the kaufpreisBis to set
	 */
	public void setKaufpreisBis(Float kaufpreisBis) {
		this.kaufpreisBis = kaufpreisBis;
	}

	/**
	 * @return the mieteVon
	 */
	public Long getMieteVon() {
		return mieteVon;
	}

	/**
	 * @param mieteVon the mieteVon to set
	 */
	public void setMieteVon(Long mieteVon) {
		this.mieteVon = mieteVon;
	}

	/**
	 * @return the nettoMieteM2Bis
	 */
	public Float getNettoMieteM2Bis() {
		return nettoMieteM2Bis;
	}

	/**
	 * @param nettoMieteM2Bis the nettoMieteM2Bis to set
	 */
	public void setNettoMieteM2Bis(Float nettoMieteM2Bis) {
		this.nettoMieteM2Bis = nettoMieteM2Bis;
	}

	/**
	 * @return the nettoMieteM2Von
	 */
	public Float getNettoMieteM2Von() {
		return nettoMieteM2Von;
	}

	/**
	 * @param nettoMieteM2Von the nettoMieteM2Von to set
	 */
	public void setNettoMieteM2Von(Float nettoMieteM2Von) {
		this.nettoMieteM2Von = nettoMieteM2Von;
	}

	/**
	 * @return the sofortBeziehbar
	 */
	public Boolean getSofortBeziehbar() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(sofortBeziehbar == null){
			return null;
		}
		else if(sofortBeziehbar == 0.0){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * @param sofortBeziehbar the sofortBeziehbar to set
	 */
	public void setSofortBeziehbar(Float sofortBeziehbar) {
		this.sofortBeziehbar = sofortBeziehbar;
	}

	/**
	 * @return the terrasse
	 */
	public Boolean getTerrasse() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(terrasse == null){
			return null;
		}
		else if(terrasse == 0.0){
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * @param terrasse the terrasse to set
	 */
	public void setTerrasse(Float terrasse) {
		this.terrasse = terrasse;
	}

	/**
	 * @return the terrassenflaeche
	 */
	public Float getTerrassenflaeche() {
		return terrassenflaeche;
	}

	/**
	 * @param terrassenflaeche the terrassenflaeche to set
	 */
	public void setTerrassenflaeche(Float terrassenflaeche) {
		this.terrassenflaeche = terrassenflaeche;
	}

	/**
	 * @return the unbefristet
	 */
	public Boolean getUnbefristet() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(unbefristet == null){
			return null;
		}
		else if(unbefristet == 0.0){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * @param unbefristet the unbefristet to set
	 */
	public void setUnbefristet(Float unbefristet) {
		this.unbefristet = unbefristet;
	}

	/**
	 * @return the verbaubareFlaeche
	 */
	public Float getVerbaubareFlaeche() {
		return verbaubareFlaeche;
	}

	/**
	 * @param verbaubareFlaeche the verbaubareFlaeche to set
	 */
	public void setVerbaubareFlaeche(Float verbaubareFlaeche) {
		this.verbaubareFlaeche = verbaubareFlaeche;
	}

	/**
	 * @return the verbauteFlaeche
	 */
	public Float getVerbauteFlaeche() {
		return verbauteFlaeche;
	}

	/**
	 * @param verbauteFlaeche the verbauteFlaeche to set
	 */
	public void setVerbauteFlaeche(Float verbauteFlaeche) {
		this.verbauteFlaeche = verbauteFlaeche;
	}

	/**
	 * @return the klasseHeizwaermebedarf
	 */
	public String getKlasseHeizwaermebedarf() {
		return klasseHeizwaermebedarf;
	}

	/**
	 * @param klasseHeizwaermebedarf the klasseHeizwaermebedarf to set
	 */
	public void setKlasseHeizwaermebedarf(String klasseHeizwaermebedarf) {
		this.klasseHeizwaermebedarf = klasseHeizwaermebedarf;
	}

	/**
	 * @return the heizwaermebedarf
	 */
	public Float getHeizwaermebedarf() {
		return heizwaermebedarf;
	}

	/**
	 * @param heizwaermebedarf the heizwaermebedarf to set
	 */
	public void setHeizwaermebedarf(Float heizwaermebedarf) {
		this.heizwaermebedarf = heizwaermebedarf;
	}

	/**
	 * @return the klasseFgee
	 */
	public String getKlasseFgee() {
		return klasseFgee;
	}

	/**
	 * @param klasseFgee the klasseFgee to set
	 */
	public void setKlasseFgee(String klasseFgee) {
		this.klasseFgee = klasseFgee;
	}

	/**
	 * @return the fgee
	 */
	public Float getFgee() {
		return fgee;
	}

	/**
	 * @param fgee the fgee to set
	 */
	public void setFgee(Float fgee) {
		this.fgee = fgee;
	}

	/**
	 * @return the kautionFreitext
	 */
	public String getKautionFreitext() {
		return kautionFreitext;
	}

	/**
	 * @param kautionFreitext the kautionFreitext to set
	 */
	public void setKautionFreitext(String kautionFreitext) {
		this.kautionFreitext = kautionFreitext;
	}

	/**
	 * @return the video
	 */
	public String getVideo() {
		return video;
	}

	/**
	 * @return the provisionsfrei
	 */
	public Boolean getProvisionsfrei() {
		// Same mapping as getKauf: null stays null, 0.0 gives false, anything else gives true.
		if(provisionsfrei == null){
			return null;
		}
		else if(provisionsfrei == 0.0){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * @param provisionsfrei the provisionsfrei to set
	 */
	public void setProvisionsfrei(Float provisionsfrei) {
		this.provisionsfrei = provisionsfrei;
	}

	/**
	 * @param video the video to set
	 */
	public void setVideo(String video) {
		this.video = video;
	}

	/**
	 * @return the naehe
	 */
	public String getNaehe() {
		return naehe;
	}

	/**
	 * @param naehe the naehe to set
	 */
	public void setNaehe(String naehe) {
		this.naehe = naehe;
	}

}
