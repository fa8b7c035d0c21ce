/*
 * Enumerates matrix filter operations, each carrying a numeric code and two sizes that the
 * FilterOperation getters expose; only IDENTITY reports isIdentity.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;

public enum MatrixType implements FilterOperation {
   @Nonnull
   IDENTITY(1, 0, 0),
   @Nonnull
   MATRIX(2, 16, 20),
   @Nonnull
   TRANSLATE(3, 3, 3),
   @Nonnull
   SCALE(4, 3, 3),
   @Nonnull
   ROTATEX(5, 1, 1),
   @Nonnull
   ROTATEY(6, 1, 1),
   @Nonnull
   ROTATEZ(7, 1, 1);

   private final int code;
   /**
    * Returned by getParamCount, while dataSize is returned by getInputCount; MATRIX, for example,
    * reports 16 and 20.
    */
   private final int elementCount;
   private final int dataSize;

   private MatrixType(int code, int elementCount, int dataSize) {
      this.code = code;
      this.elementCount = elementCount;
      this.dataSize = dataSize;
   }

   @Override
   public int getCode() {
      return this.code;
   }

   @Override
   public int getParamCount() {
      return this.elementCount;
   }

   @Override
   public int getInputCount() {
      return this.dataSize;
   }

   @Override
   public boolean isIdentity() {
      return this == IDENTITY;
   }
}
