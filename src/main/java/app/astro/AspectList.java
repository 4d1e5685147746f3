/*
 * Stores planet-pair aspect codes in a growable array, with the smaller planet index kept in
 * planetA, so (a, b) and (b, a) count as one pair. findAspect scans from index 0 and returns the
 * first matching row's code, or 0. addAspect relies on findAspect to skip duplicates and to turn
 * an existing code negative when code 12 arrives for that pair.
 */
package app.astro;

/**
 * Growable list of planet-pair aspects. Rows are stored with the smaller planet index first, and
 * lookups match the pair in either order.
 */
public final class AspectList {
    /**
     * Rows 0 to count-1 are filled, and capacity always stays above count, so index count is free
     * for the next add.
     */
    public int count;
    public int capacity;
    public AspectList.Aspect[] aspects;

    public AspectList() {
        count = 0;
        capacity = 10;
        aspects = new AspectList.Aspect[10];
    }

    public static final class Aspect {
        public int planetA;
        public int planetB;
        public int aspect;
    }

    public final void addAspect(int planetA, int planetB, int aspectType) {
        AspectList.Aspect[] array = aspects;
        int nbAspects = count;
        int oldAspectType = this.findAspect(planetA, planetB);
        if(oldAspectType != 0) {
            if(oldAspectType == aspectType) {
                return;
            }

            // Code 12 on a pair with a positive code negates that code instead of adding a row.
            // E.g. pair (3,1), stored as (1,3) with 6, becomes -6, and a later 12 for it returns
            // at the sign check.
            if(aspectType == 12 && oldAspectType != 12) {
                if(oldAspectType < 0) {
                    return;
                }

                for(int i = 0; i < nbAspects; ++i) {
                    if(array[i].planetA == Math.min(planetA, planetB) && array[i].planetB == Math.max(planetA, planetB)) {
                        Aspect entry = array[i];
                        entry.aspect = -entry.aspect;
                        return;
                    }
                }
            }
        }

        // Reached for a new pair, or for a different non-12 code on a stored pair; findAspect
        // keeps returning the earlier row for that pair.
        array[nbAspects] = new AspectList.Aspect();
        if(planetA < planetB) {
            array[nbAspects].planetA = planetA;
            array[nbAspects].planetB = planetB;
            array[nbAspects].aspect = aspectType;
        } else {
            array[nbAspects].planetA = planetB;
            array[nbAspects].planetB = planetA;
            array[nbAspects].aspect = aspectType;
        }

        ++nbAspects;
        // Grows by 10 as soon as the array fills; e.g. the 10th add raises capacity to 20 and
        // copies the 10 rows.
        if(nbAspects == capacity) {
            capacity += 10;
            AspectList.Aspect[] newArray = new AspectList.Aspect[capacity];
            if(nbAspects >= 0) {
                System.arraycopy(array, 0, newArray, 0, nbAspects);
            }

            aspects = newArray;
        }

        count = nbAspects;
    }

    /**
     * Returns 0 both for a missing pair and for a row stored with code 0.
     */
    public final int findAspect(int planetA, int planetB) {
        for(int i = 0; i < count; ++i) {
            AspectList.Aspect[] array = aspects;
            if(array[i].planetA == Math.min(planetA, planetB) && array[i].planetB == Math.max(planetA, planetB)) {
                return array[i].aspect;
            }
        }

        return 0;
    }
}
