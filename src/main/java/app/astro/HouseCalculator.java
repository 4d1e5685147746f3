/*
 * Computes twelve house cusps in degrees from a birth date, time, place and sidereal time.
 * computeHouses derives Julian centuries from the date and sets the shared fields latitude,
 * latitudeRad and siderealTime. Only after that does it call ascendant, midheavenLongitude and
 * placidusCusp, which read those fields; calling them earlier uses stale or zero values.
 * Intermediate cusps come from placidusCusp at sidereal times shifted by two and four hours, the
 * other six are their opposites, and the results end in cusps with house 1 at index 0.
 */
package app.astro;

public final class  HouseCalculator {

    public boolean computeHouses(int day, int month, int year, int heure, int minutes,
                                 double latitude, double longitude, double zone, double dl, double siderealTime)
    {
        this.latitude = latitude;
        this.siderealTime = siderealTime;
        // A new array is made on each call, so a cusps array taken from an earlier call keeps its
        // values.
        cusps = new double[12];
        double ut = (double)heure + zone + dl;
        int granMonth = (year + 4800) * 12 + month - 3;
        // Julian day number of the civil date: for 2000-01-01, granMonth is 81598 and this gives
        // 2451558, which the Gregorian step below turns into 2451545.
        int julianDate = (granMonth * 365 + (granMonth % 12 * 2 + 7)) / 12 + granMonth / 48 + day - 32083;
        // Dates past 2299171 get the Gregorian correction, which is -13 days in the year 2000
        // example.
        double date1 = julianDate > 2299171? julianDate + (granMonth / 4800 - granMonth / 1200 + 38): julianDate;
        double light_julian_day = date1 + (ut + (double)minutes / 60.0) / 24.0 + -2415020.5;
        double julianCenturies = light_julian_day / 36525.0;
        obliquity = toRadians(23.452294 - 0.0130125 * julianCenturies);
        // Southern charts are cast for the northern latitude twelve hours of sidereal time later
        // (computeChart adds them) and turned by half a circle at the end.
        latitudeRad= Math.abs(this.latitude) * Math.PI / 180.0;
        // The sidereal angle less the longitude, folded into 0..360; see normalizeDegrees for inputs
        // beyond one turn.
        siderealAngle = toRadians(normalizeDegrees((2.58e-05 * julianCenturies * julianCenturies
                + (2400.0513 * julianCenturies + 6.6460656) + ut) * 15.0 - longitude));
        double[] houses = new double[13];
        houses[1] = ascendant();
        houses[10] = midheavenLongitude();
        double signedLatitudeRad = this.latitude / 180.0 * Math.PI;
        double sign = signedLatitudeRad < 0.0 ? -1.0 : 1.0;
        // sign makes the argument tan(|latitude|), so southern charts use the same poles as
        // northern ones; a is one third of it, and b below is two thirds.
        double a = Math.tan(signedLatitudeRad* sign) / 3.0;
        houses[11] = placidusCusp(this.siderealTime - 4.0, Math.atan(a) );
        houses[3] = placidusCusp(this.siderealTime + 4.0, Math.atan(a));
        double b= Math.tan(signedLatitudeRad * sign) * 2.0 / 3.0;
        houses[12] = placidusCusp(this.siderealTime - 2.0, Math.atan(b));
        houses[2] = placidusCusp(this.siderealTime + 2.0, Math.atan(b));
        // Cusps 4 to 9 are the opposite points of cusps 10, 11, 12, 1, 2 and 3.
        houses[4] = houses[10] + 180.0;
        houses[5] = houses[11] + 180.0;
        houses[6] = houses[12] + 180.0;
        houses[7] = houses[1] + 180.0;
        houses[8] = houses[2] + 180.0;
        houses[9] = houses[3] + 180.0;
        for (int i = 1; i < 13; ++i) {
            if (this.latitude < 0.0) {
                houses[i] += 180.0;
            }
            // Each cusp ends in 0 to 360; for houses[10] = 350, houses[4] = 530 becomes 170.
            while (houses[i] > 360.0) {
                houses[i] -= 360.0;
            }
            while (houses[i] < 0.0) {
                houses[i] += 360.0;
            }
            cusps[i - 1] = houses[i];
        }
        return true;
    }
    // Calcul Ascendant
    public  double ascendant(){
        double v = Math.PI/2;
        double el = latitudeRad;
        // 0.26179938 is π/12 and turns hours of sidereal time into radians.
        double a = Math.atan(Math.tan(el) / Math.cos(v + this.siderealTime * 0.26179938));
        double zeta = 0.4092797095927;
        double gamma = toDegrees(Math.atan(Math.cos(a) * Math.tan(v + this.siderealTime * 0.26179938) / Math.cos(a + zeta)));
        // atan gives -90..90 degrees, so adding 180 to negative values puts gamma in 0..180; the
        // sidereal-time tests below then move it to the half circle that matches the hour.
        if (gamma < 0.0) {
            gamma += 180.0;
        }
        // The quadrant tests at 6 and 18 expect siderealTime between 0 and 24.
        if (this.siderealTime > 6.0 && this.siderealTime < 18.0 && gamma < 180.0) {
            gamma += 180.0;
        } else if (this.siderealTime >= 18.0 && gamma > 180.0) {
            gamma -= 180.0;
        }
        return gamma;
    }

    public double[] cusps;
    public double siderealTime;
    public double latitude;
    public double latitudeRad;
    public double obliquity;
    public double siderealAngle;
    /**
     * lambda is a sidereal time in hours and the second argument a pole angle in radians; the
     * result is a longitude in degrees from 0 to 360.
     */
    public  double placidusCusp(double lambda, double resultWRTlatitudeRad){
        double latitudeTerm = Math.tan(resultWRTlatitudeRad);
        double lambdaRad = 0.26179938 * lambda;
        double temp = latitudeTerm / Math.cos(lambdaRad + 0.5 * Math.PI);
        double a = Math.atan(temp);
        double ca = Math.cos(a);
        double lm = Math.tan(lambdaRad + 1.5707963) * ca / Math.cos(a + 0.4092797);
        double x  =Math.atan(lm);

        if (x < 0.0) {
            x += Math.PI;
        }
        // The same 6/18 split applies to lambda, which is siderealTime shifted by up to 4.
        if (lambda >= 6.0 && x < Math.PI) {
            x += Math.PI;
        }
        if (lambda > 18.0 && x > Math.PI) {
            x -= Math.PI;
        }
        return toDegrees(x);
    }

    /**
     * For siderealTime 3, tan is 1 and gamma is about 47.5; at 9 the same angle is mirrored to
     * about 132.5.
     */
    public double midheavenLongitude(){
        double tan = Math.tan(this.siderealTime * 0.26179938);
        double tanabs = tan;
        if (tan < 0.0) {
            tanabs = -1.0 * tan;
        }
        // 10^(log10(t) + c) equals t / cos(obliquity); a tangent of 0 gives log -Infinity and thus
        // gamma 0.
        double gamma = toDegrees(Math.atan(Math.pow(10.0, Math.log10(tanabs) + 0.0374376)));
        if (this.siderealTime >= 6.0 && this.siderealTime < 12.0) {
            gamma =180.0 - gamma;
        }
        if (this.siderealTime >= 12.0 && this.siderealTime < 18.0) {
            gamma =180.0 + gamma;
        }
        if (this.siderealTime >= 18.0 && this.siderealTime < 24.0) {
            gamma = 360.0 - gamma;
        }
        return gamma;
    }
    /**
     * 725 loses 360 once, giving 365, and the floor step then gives 5; -10 becomes 350.
     */
    public double normalizeDegrees(double x){
        if (x >= 360.0) {x -= 360.0;}
        else if (x < 0.0) {x+= 360.0; }
        if (x >= 0.0 && x < 360.0) {
            return x;
        }
        return x - Math.floor(x / 360.0) * 360.0;
    }
    public double toRadians(double x){
        return x / 57.29577951308232;
    }
    public  double toDegrees(double x){
        return x * 180.0 / Math.PI;
    }
}
