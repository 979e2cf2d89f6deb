/*
 * Reports whether a class can be loaded by name, turning a ClassNotFoundException into a false
 * result.
 */
package com.amazon.device.ads;

class ClassChecker {

    public boolean isClassAvailable(final String className) {
        boolean classAvailable = false;
        try {
            Class.forName(className);
            classAvailable = true;
        } catch (ClassNotFoundException e) {
            // Do nothing
        }

        return classAvailable;
    }
}
