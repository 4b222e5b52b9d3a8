/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.pririvan.hitoutheroes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pririvan.hitoutheroes.permission.C2D_MESSAGE";
    }
}
