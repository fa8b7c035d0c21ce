/*
 * Immutable three-float vector that adapts to a ValueCodec, so generic code can write it into a
 * float array and read it back, optionally as an offset from a base vector. create, which decoding
 * uses, normalizes signed zeros and returns the shared ZERO and ONE where possible.
 */
package com.lanrotro.appfront;

import appfront.runtime.AdaptableObject;

public final class Vec3 extends AdaptableObject {
   static final ValueCodec<Vec3> SERIALIZER = new Vec3Serializer();
   public static final Vec3 ZERO = new Vec3(0.0F, 0.0F, 0.0F);
   public static final Vec3 ONE = new Vec3(1.0F, 1.0F, 1.0F);

   final float x;
   final float y;
   final float z;

   public Vec3(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   @Override
   public <T> T getAdapter(Class<T> klass) {
      return (T)(klass == ValueCodec.class ? SERIALIZER : null);
   }

   public float getX() {
      return this.x;
   }

   public float getY() {
      return this.y;
   }

   public float getZ() {
      return this.z;
   }

   @Override
   public int hashCode() {
      // Combines the bit values of the three floats with the usual multiplier of 31.
      int result = 31 + Platform2.floatBits(this.x);
      result = 31 * result + Platform2.floatBits(this.y);
      return 31 * result + Platform2.floatBits(this.z);
   }

   @Override
   public boolean equals(Object rhs) {
      if (this == rhs) {
         return true;
      } else if (rhs == null) {
         return false;
      } else if (this.getClass() != rhs.getClass()) {
         return false;
      } else {
         Vec3 other = (Vec3)rhs;
         if (!FloatUtils.floatsEqual(this.x, other.x)) {
            return false;
         } else if (!FloatUtils.floatsEqual(this.y, other.y)) {
            return false;
         } else {
            return FloatUtils.floatsEqual(this.z, other.z);
         }
      }
   }

   @Override
   public String toString() {
      return "vec3(" + this.x + ", " + this.y + ", " + this.z + ")";
   }

   // Turns -0.0 into 0.0 and reuses the shared ZERO and ONE instances.
   public static Vec3 create(float x, float y, float z) {
      // Since -0.0F == 0.0F holds, each zero test also catches negative zero, and the literal
      // assignment replaces it. For example, create(-0.0F, 2F, 0F) takes the x branch with z zero
      // and yields vec3(0.0, 2.0, 0.0).
      if (x == 0.0F) {
         if (y == 0.0F) {
            if (z == 0.0F) {
               return ZERO;
            }

            y = 0.0F;
            x = 0.0F;
         } else if (z == 0.0F) {
            z = 0.0F;
            x = 0.0F;
         } else {
            x = 0.0F;
         }
      } else {
         if (y == 0.0F) {
            y = 0.0F;
         }

         if (z == 0.0F) {
            z = 0.0F;
         }
      }

      // Only an exact (1, 1, 1) maps to ONE; every other vector that reaches this line gets a new
      // instance.
      return x == 1.0F && y == 1.0F && z == 1.0F ? ONE : new Vec3(x, y, z);
   }

   private static class Vec3Serializer extends ValueCodec<Vec3> {
      Vec3Serializer() {
         super(Vec3.class);
      }

      @Override
      public void encode(Vec3 value, float[] result, int start) {
         result[start + 0] = value.x;
         result[start + 1] = value.y;
         result[start + 2] = value.z;
      }

      @Override
      public int getSize() {
         return 3;
      }

      @Override
      public Vec3 decode(float[] result, int start, Vec3 base) {
         // With a base, the stored floats are a delta. For example, base (1, 2, 3) and data (0.5,
         // 0, -3) decode to vec3(1.5, 2.0, 0.0).
         return base == null
            ? Vec3.create(result[start + 0], result[start + 1], result[start + 2])
            : Vec3.create(base.x + result[start + 0], base.y + result[start + 1], base.z + result[start + 2]);
      }
   }
}
