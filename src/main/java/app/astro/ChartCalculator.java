/*
 * Turns mean orbital elements into geocentric ecliptic longitudes, daily motions and declinations,
 * then derives signs, houses, retrograde marks, aspects, parallels, Mercury and Venus phases and
 * per-house counts from the arrays of chart. planetPosition writes declinations straight into
 * chart but only returns the longitude and motion. The chart's arrays must hold those values
 * before the later steps read planetLongitudes and planetMotions. placePlanets needs longitudes,
 * motions and houseCusps already filled. computeSummary must follow placePlanets, because it
 * indexes planetsPerHouse by the houses that step sets.
 */
package app.astro;

/**
 * Computes a chart into {@link #chart}. MainActivity.computeChart places the Sun and the Moon
 * itself and passes each planet's mean orbital elements to planetPosition; the steps below then
 * fill the signs, houses, retrograde marks, aspects, parallels and phases that the report, the
 * chronocrates page and the ages list read.
 */
public final class ChartCalculator {

    /** Gaussian gravitational constant: the mean daily motion in radians at 1 AU. */
    public static final double GAUSS = 0.01720209895;

    // Aspect codes 1 to 11 (index = code - 1): conjunction, sextile, square, trine, opposition,
    // semi-square, semi-sextile, quintile, sesquiquadrate, biquintile, quincunx.
    public static final double[] ASPECT_ANGLES = {0.0, 60.0, 90.0, 120.0, 180.0, 45.0, 30.0, 72.0, 135.0, 144.0, 150.0};
    /**
     * Orbs in degrees, matched index by index with ASPECT_ANGLES; with these values no two ranges
     * overlap, so a separation fits at most one aspect.
     */
    public static final double[] ASPECT_ORBS = {8.0, 6.0, 8.0, 8.0, 8.0, 2.0, 2.0, 2.0, 2.0, 2.0, 3.0};

    public final ChartState chart = new ChartState();
    public boolean extrasEnabled;
    public boolean computeHouses;
    public boolean summaryEnabled;
    /** Geocentric ecliptic position of the Sun in AU, i.e. the Earth's heliocentric one negated. */
    public double sunX;
    public double sunY;
    /** Obliquity of the ecliptic in radians. */
    public double obliquity;
    public double earthLongitude;

    /** A geocentric ecliptic longitude in degrees (0–360) and its daily motion, negative when retrograde. */
    public static final class PlanetResult {
        public double longitude;
        public double motion;
    }

    /** Days of the Gregorian calendar counted so that 1 January 2000 is day 1. */
    public final double dayNumber(int d, int m, int y) {
        // January and February get a = 1 and count as months 10 and 11 of the previous year, so
        // the leap day falls at the end of a counted year and (153·mm + 2)/5 gives the days before
        // month mm.
        int a = (14 - m) / 12;
        int yy = y + 4800 - a;
        int mm = m + 12 * a - 3;
        // Worked for 1 January 2000: a = 1, yy = 6799, mm = 10, so 1 + 306 + 2481635 + 1699 − 67 +
        // 16 − 32045 = 2451545, and the value returned is 1.
        int julianDayNumber = d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
        return julianDayNumber - 2451544;
    }

    public final double radToDeg(double x) {
        return x * 180.0 / Math.PI;
    }

    /**
     * Geocentric position of planet index from its mean elements (angles in radians): k = e·cos ϖ,
     * h = e·sin ϖ, q = sin(i/2)·cos Ω, p = sin(i/2)·sin Ω. When eccentricity and perihelion are
     * both 0 they are derived from h and k. Pluto (index 9) passes e and ϖ directly and the node Ω
     * and inclination i in the p and q slots. The declination is stored in chart.declinations.
     */
    public final PlanetResult planetPosition(int index, double eccentricity, double perihelion, double h, double k,
                                             double p, double q, double meanLongitude, double sunX, double sunY,
                                             double obliquity, double semiMajorAxis) {
        // Zero in both marks that the caller gives h and k instead, as neptunePosition does; e =
        // √(h² + k²) and ϖ = atan2(h, k) undo k = e·cos ϖ and h = e·sin ϖ.
        if (eccentricity == 0.0 && perihelion == 0.0) {
            perihelion = Math.atan2(h, k);
            eccentricity = Math.sqrt(h * h + k * k);
        }
        double node;
        double inclination;
        if (index == 9) {
            node = p;
            inclination = q;
        } else {
            node = Math.atan2(p, q);
            inclination = 2.0 * Math.asin(Math.sqrt(p * p + q * q));
        }
        // Daily motion in radians from Kepler's third law, n = k / a^1.5; adding it to the mean
        // longitude on pass 1 moves the planet on by one day.
        double meanMotion = GAUSS / Math.pow(semiMajorAxis, 1.5);
        double sunDistance2 = sunX * sunX + sunY * sunY;
        double[] longitudes = new double[2];
        // Pass 0 gives the position; pass 1 the position a day later, for the daily motion.
        for (int pass = 0; pass < 2; pass++) {
            double meanAnomaly = meanLongitude + pass * meanMotion - perihelion;
            // Kepler's equation E - e·sin E = M by Newton's method.
            double eccAnomaly = meanAnomaly;
            // A fixed twelve Newton steps, starting from E = M.
            for (int i = 0; i < 12; i++) {
                eccAnomaly -= (eccAnomaly - eccentricity * Math.sin(eccAnomaly) - meanAnomaly)
                        / (1.0 - eccentricity * Math.cos(eccAnomaly));
            }
            // True anomaly from the half-angle relation tan(ν/2) = √((1+e)/(1−e))·tan(E/2).
            double trueAnomaly = 2.0 * Math.atan(Math.sqrt((1.0 + eccentricity) / (1.0 - eccentricity))
                    * Math.tan(eccAnomaly / 2.0));
            double r = semiMajorAxis * (1.0 - eccentricity * Math.cos(eccAnomaly));
            // u is the argument of latitude, measured from the ascending node; x, y and z are then
            // the heliocentric ecliptic coordinates in AU.
            double u = trueAnomaly + perihelion - node;
            double x = r * (Math.cos(node) * Math.cos(u) - Math.sin(node) * Math.sin(u) * Math.cos(inclination));
            double y = r * (Math.sin(node) * Math.cos(u) + Math.cos(node) * Math.sin(u) * Math.cos(inclination));
            double z = r * Math.sin(u) * Math.sin(inclination);
            // The Sun turns by its own daily motion (Kepler's second law) for the second pass.
            double sunTurn = pass * GAUSS / sunDistance2;
            // Adding the geocentric Sun vector to the heliocentric planet vector gives the
            // geocentric one; on pass 0 sunTurn is 0, so the vector is used as given.
            double gx = x + sunX * Math.cos(sunTurn) - sunY * Math.sin(sunTurn);
            double gy = y + sunX * Math.sin(sunTurn) + sunY * Math.cos(sunTurn);
            longitudes[pass] = Math.atan2(gy, gx);
            if (pass == 0) {
                // The Sun lies in the ecliptic, so z is also the geocentric height and gives the
                // ecliptic latitude β; sin δ = sin β·cos ε + cos β·sin ε·sin λ then gives the
                // declination from it and the longitude.
                double latitude = Math.atan2(z, Math.sqrt(gx * gx + gy * gy));
                double sinDec = Math.sin(latitude) * Math.cos(obliquity)
                        + Math.cos(latitude) * Math.sin(obliquity) * Math.sin(longitudes[0]);
                chart.declinations[index] = radToDeg(Math.asin(sinDec));
            }
        }
        PlanetResult result = new PlanetResult();
        result.longitude = radToDeg(longitudes[0]);
        // atan2 gives −180° to 180°, but longitudes are stored in 0–360.
        if (result.longitude < 0.0) {
            result.longitude += 360.0;
        }
        double motion = radToDeg(longitudes[1] - longitudes[0]);
        // Wraps the one-day change across the atan2 seam: from 179.9° on pass 0 to −179.9° on pass
        // 1 the raw difference is −359.8°, corrected to +0.2°.
        if (motion > 180.0) {
            motion -= 360.0;
        } else if (motion < -180.0) {
            motion += 360.0;
        }
        result.motion = motion;
        return result;
    }

    /**
     * Neptune (index 8) from its mean elements referred to the equinox of date, T in Julian
     * millennia from J2000. The long-period term is the counterpart of the one computeChart
     * applies to Uranus (same argument), scaled by the two planets' masses and distances.
     */
    public final PlanetResult neptunePosition(double T, double sunX, double sunY, double obliquity) {
        double argument = 1.48447 * T + 5.10656;
        double meanLongitude = 38.37687 * T + 5.311886287
                - 0.01021 * Math.sin(argument) - 0.00097 * Math.cos(argument);
        // k and h turn with the equinox (precession of 0.2438 rad per millennium).
        double k = 0.005999715 - 0.001632 * T;
        double h = 0.006692428 + 0.001463 * T;
        // Eccentricity and perihelion are passed as 0 so that planetPosition derives them from h
        // and k; p and q are fixed, and the last value is the semi-major axis in AU.
        return planetPosition(8, 0.0, 0.0, h, k, 0.011516816, -0.010291488, meanLongitude,
                sunX, sunY, obliquity, 30.11038687);
    }

    /** Signs and houses (1 to 12 from the cusps) of every point, and the retrograde marks. */
    public final void placePlanets() {
        double[] cusps = chart.houseCusps;
        // Covers indices 0 to 12, so planetLongitudes, planetMotions and the output arrays need at
        // least 13 entries; aspects and summary use only 0 to 9.
        for (int i = 0; i <= 12; i++) {
            double longitude = chart.planetLongitudes[i];
            // 30° per sign, counting from 0° as sign 0: 280.4° gives 9, and the % 12 maps exactly
            // 360° back to 0.
            chart.planetSigns[i] = (int) (longitude / 30.0) % 12;
            // The house whose cusp is the last one passed, going round the zodiac.
            int house = 12;
            for (int c = 0; c < 12; c++) {
                // Spans and offsets are taken modulo 360 so that a house crossing 0° works: cusps
                // at 350° and 20° span 30°, and a point at 5° is 15° past the first, so inside.
                // The default 12 stays only when no span contains the longitude.
                double span = cusps[(c + 1) % 12] - cusps[c];
                if (span < 0.0) span += 360.0;
                double offset = longitude - cusps[c];
                if (offset < 0.0) offset += 360.0;
                if (offset < span) {
                    house = c + 1;
                    break;
                }
            }
            chart.planetHouses[i] = house;
            // 1 for a negative daily motion, 0 otherwise.
            chart.planetIds[i] = chart.planetMotions[i] < 0.0 ? 1 : 0;
        }
    }

    /** Angular aspects (codes 1 to 11) between the Sun, Moon and planets, smaller index first. */
    public final void computeAspects() {
        double[] longitudes = chart.planetLongitudes;
        // Each unordered pair of indices 0 to 9 is visited once, with a < b.
        for (int a = 0; a < 9; a++) {
            for (int b = a + 1; b <= 9; b++) {
                // Folded into 0–180°, so 350° apart counts as 10°. Example: 95° is within 8° of
                // 90°, so code 3, the square, is added.
                double separation = Math.abs(longitudes[a] - longitudes[b]);
                if (separation > 180.0) separation = 360.0 - separation;
                for (int type = 0; type < ASPECT_ANGLES.length; type++) {
                    if (Math.abs(separation - ASPECT_ANGLES[type]) <= ASPECT_ORBS[type]) {
                        chart.aspects.addAspect(a, b, type + 1);
                        // The first matching type is kept; with disjoint orb ranges it is the only
                        // one.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Phase of Mercury (2) or Venus (3) against the Sun: 1 morning star retrograde, 2 morning star
     * direct, 3 evening star direct, 4 evening star retrograde.
     */
    public final int planetPhase(int index) {
        // Normalized to −180..180 so that the sign tells the side. Mercury at 271.9° and the Sun
        // at 280.4° give −8.5°, west of the Sun, so phase 2 when direct.
        double elongation = chart.planetLongitudes[index] - chart.planetLongitudes[0];
        if (elongation > 180.0) elongation -= 360.0;
        if (elongation < -180.0) elongation += 360.0;
        boolean retrograde = chart.planetMotions[index] < 0.0;
        // West of the Sun, the planet rises before it.
        if (elongation < 0.0) {
            return retrograde ? 1 : 2;
        }
        return retrograde ? 4 : 3;
    }

    /** Parallels of declination within 1 degree (type 12), added after the angular aspects. */
    public final void computeExtras() {
        double[] declinations = chart.declinations;
        for (int a = 0; a < 9; a++) {
            for (int b = a + 1; b <= 9; b++) {
                // An inclusive 1° tolerance. addAspect is called whether or not the pair already
                // has an angular aspect.
                if (Math.abs(declinations[a] - declinations[b]) <= 1.0) {
                    chart.aspects.addAspect(a, b, 12);
                }
            }
        }
    }

    /** Number of planets (Sun to Pluto) in each house. */
    public final void computeSummary() {
        for (int house = 0; house < 12; house++) {
            // Cleared first, so a repeated call does not add to old counts.
            chart.planetsPerHouse[house] = 0;
        }
        for (int i = 0; i <= 9; i++) {
            // planetHouses must already hold 1 to 12, as placePlanets sets them; a 0 would index
            // −1.
            chart.planetsPerHouse[chart.planetHouses[i] - 1]++;
        }
    }
}
