/*
 * Accumulates filter operations in a growable array with count used slots, and their floats in a
 * separate array with paramCount used values; both arrays may be longer than their counts. A chain
 * whose single operation is an identity counts as empty for add and addAll, which overwrite it.
 * getParams, toArray, equals and hashCode look only at the used prefixes, so spare capacity never
 * affects equality.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an operation or sequence of operations with their parameters.
 */
public class FilterChain {

    @Nonnull
    private static final float[] EMPTY_PARAMS = new float[0];

    @Nonnull
    public FilterOperation[] operations;
    public int count;

    @Nonnull
    public float[] params;
    public int paramCount;

    /**
     * Starts with room for four operations and keeps the params array as given; the assert
     * requires its length to equal the operation's parameter count, or the operation to take none
     * when it is null.
     */
    public FilterChain(@Nonnull FilterOperation code, @Nullable float... params) {
        assert code != null;

        this.operations = new FilterOperation[4];
        this.count = 1;

        this.operations[0] = code;
        this.paramCount = code.getParamCount();
        this.params = params == null ? EMPTY_PARAMS : params;
        assert params == null ? this.paramCount == 0 : params.length == this.paramCount;
    }

    public void add(@Nonnull FilterOperation operation) {
        // Resetting count lets the new operation overwrite the identity entry instead of following
        // it.
        if (this.isIdentity()) {
            this.count = 0;
        }

        FilterOperation[] operations = this.operations;
        int count = this.count;

        // Doubles capacity when full, e.g. four slots grow to eight.
        if (operations.length == count) {
            FilterOperation[] newAttachments = new FilterOperation[operations.length * 2];
            System.arraycopy(operations, 0, newAttachments, 0, count);
            operations = this.operations = newAttachments;
        }
        operations[count] = operation;

        this.count = count + 1;

        int paramCount = operation.getParamCount();
        if (paramCount > 0) {
            float[] params = this.params;
            int oldParamCount = this.paramCount;
            if (params.length < oldParamCount + paramCount) {
                // New capacity is (current length + added params) * 2, e.g. length 2 with 3 more
                // gives 10; only the first oldParamCount values are carried over.
                float[] newParams = new float[(params.length + paramCount) * 2];
                System.arraycopy(params, 0, newParams, 0, oldParamCount);
                this.params = newParams;
            }
        }
    }

    public void addAll(@Nonnull FilterOperation[] operations,
                       int count,
                       @Nonnull float[] params,
                       int paramCount) {
        if (this.isIdentity()) {
            this.count = 0;
        }

        FilterOperation[] filterOperations = this.operations;
        int oldCount = this.count;

        // Grows to (length + count) * 2 when too small, e.g. length 4 holding 3 plus 5 more gives
        // 18.
        if (filterOperations.length < oldCount + count) {
            FilterOperation[] newAttachments = new FilterOperation[(filterOperations.length + count) * 2];
            System.arraycopy(filterOperations, 0, newAttachments, 0, oldCount);
            filterOperations = this.operations = newAttachments;
        }
        // Appends the first count entries of the given array after the existing ones.
        System.arraycopy(operations, 0, filterOperations, oldCount, count);

        this.count = oldCount + count;

        if (paramCount > 0) {
            float[] filterParams = this.params;
            int oldParamCount = this.paramCount;
            if (filterParams.length < oldParamCount + paramCount) {
                float[] newParams = new float[(filterParams.length + paramCount) * 2];
                System.arraycopy(filterParams, 0, newParams, 0, oldParamCount);
                filterParams = this.params = newParams;
            }

            // Appends the first paramCount values of the given params after the existing ones.
            System.arraycopy(params, 0, filterParams, oldParamCount, paramCount);
            this.paramCount = oldParamCount + paramCount;
        }
    }

    /**
     * Collapses the chain to one operation with no parameters; the params array is kept and its
     * old values lie beyond paramCount, where they are ignored.
     */
    public void replaceWith(@Nonnull FilterOperation operation) {
        count = 1;
        if (operations.length == 1) {
            operations = new FilterOperation[1];
        }
        operations[0] = operation;
        paramCount = 0;
    }

    @Nonnull
    public <T extends FilterOperation> T[] toArray(@Nonnull T[] dst) {
        // dst must hold at least count entries or arraycopy throws; entries past count are left
        // untouched.
        System.arraycopy(this.operations, 0, dst, 0, this.count);
        return dst;
    }  

    @Nonnull
    public float[] getParams() {
        // Returns the shared empty array, the internal array itself when it is exactly full (so
        // writes to it change the chain), or a trimmed copy, e.g. length 8 with paramCount 3 gives
        // a new float[3].
        if (paramCount == 0) {
            return EMPTY_PARAMS;
        } else if (params.length == paramCount) {
            return params;
        } else {
            float[] shortParams = new float[paramCount];
            System.arraycopy(this.params, 0, shortParams, 0, paramCount);
            return shortParams;
        }
    }

    public boolean isIdentity() {
        // An empty chain (count 0) is not identity; only one identity operation qualifies.
        return this.count == 1 && operations[0].isIdentity(); 
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the used prefixes, matching what equals compares.
        result = prime * result + ArrayUtils.hashFloats(params, paramCount);
        result = prime * result + ArrayUtils.hashObjects(operations, count);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FilterChain other = (FilterChain) obj;
        // Cheap count checks run before the element-by-element prefix comparisons.
        if (paramCount != other.paramCount)
            return false;
        if ((count != other.count)
            || !ArrayUtils.floatPrefixEquals(params, other.params, paramCount)
            || !ArrayUtils.objectPrefixEquals(operations, other.operations, count)) {
            return false;
        }
        return true;
    }
}
