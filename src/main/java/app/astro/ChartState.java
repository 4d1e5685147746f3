package app.astro;

// Chart state shared between calculation steps.

public final class ChartState{
    public String state="";
    public String countryCode="";
    public String countryName="";
    public int day, month, year, hour, minute, utcDay, utcMonth, utcYear, count;
    public double summerTime, timeZone, longitude, latitude, julianDay;
    public String gender="";
    public String firstName="";
    public int second, moonPhase, mercuryPhase, venusPhase;
    public double siderealTime;
    /**
     * Slots 0..12 give 13 entries, one per point of the chart (0 Sun .. 9 Pluto, 10 mean node,
     * 11 Part of Fortune, 12 apogee); planetMotions is the daily motion, negative when retrograde.
     */
    public final double[] planetLongitudes = new double[13];
    public final double[] planetMotions = new double[13];
    public final double[] declinations = new double[13];
    /**
     * Not final, so the array may be replaced after construction.
     */
    public double[] houseCusps = new double[12];
    public final int[] planetSigns = new int[13];
    public final int[] cuspSigns = new int[12];
    public final int[] planetsPerHouse = new int[12];
    public final int[] planetIds = new int[13];
    public final int[] aspectCodes = new int[12];
    public final int[] signCounts = new int[11];

    public final int[] planetFlags = new int[13];
    public final int[] planetRetro = new int[13];

    public final AspectList aspects = new AspectList();

    public final int[] dateParts =new int[2];

    public ChartState(){
        // Java already zero-fills new int and double arrays, so this loop only writes zeros again.
        for (int ii=0 ;  ii<=12  ; ii++){
            this.planetLongitudes[ii]=0;
            this.planetMotions[ii]=0;
            this.planetHouses[ii]=0;
            this.planetSigns[ii]=0;
            this.planetIds[ii]=0;
            // houseCusps has 12 slots, so it stops at 11; planetFlags and planetRetro have 13 but
            // slot 12 is left to the default 0.
            if (ii<=11){
                this.houseCusps[ii]=0;
                this.planetFlags[ii]=0;
                this.planetRetro[ii]=0;
            }
        }
    }
    /**
     * Declared after the constructor but initialized before its body runs, so the loop can write
     * to it.
     */
    public final int[] planetHouses = new int[13];
}
