/*
 * Converts between the State enum and the integer stored in the state column of batch_rec_spec.
 * BatchRecSpecDao calls stateToInt when it writes a row and intToState when it reads one. Both
 * methods throw IllegalArgumentException for values outside their cases, and the DAO catches that
 * and turns it into an empty result.
 */
package com.huawei.hiai.asr.batchrecognize.db;

/**
 * AsrTypeConverters Util
 */
public class AsrTypeConverters {

    /**
     * Private constructor, because the class offers only static methods.
     */
    private AsrTypeConverters() {
    }

    /**
     * state to int
     *
     * @param state {@link State State }
     * @return int
     */
    public static int stateToInt(State state) {
        // Only ENQUEUED through FAILED have cases; CANCEL, INITED and DESTORYED fall to the
        // default and throw, so a spec in one of those states cannot be written.
        switch (state) {
            case ENQUEUED:
                return State.ENQUEUED.getCode();
            case TRANSFERWORK:
                return State.TRANSFERWORK.getCode();
            case SPLITWORK:
                return State.SPLITWORK.getCode();
            case GETTASKIDWORK:
                return State.GETTASKIDWORK.getCode();
            case UPLOADING:
                return State.UPLOADWORK.getCode();
            case UPLOADWORK:
                return State.UPLOADWORK.getCode();
            case ENDUPLOADWORK:
                return State.ENDUPLOADWORK.getCode();
            case COMPLETED:
                return State.COMPLETED.getCode();
            case FAILED:
                return State.FAILED.getCode();
            default:
                throw new IllegalArgumentException("Could not convert " + state + " to int");
        }
    }

    /**
     * int to state
     *
     * @param databaseValue int
     * @return {@link State State}
     */
    public static State intToState(int databaseValue) {
        // Accepts stored codes 0 to 8 only; any other integer, such as 9, throws.
        switch (databaseValue) {
            case 0:
                return State.ENQUEUED;
            case 1:
                return State.TRANSFERWORK;
            case 2:
                return State.SPLITWORK;
            case 3:
                return State.GETTASKIDWORK;
            case 4:
                return State.UPLOADING;
            case 5:
                return State.UPLOADWORK;
            case 6:
                return State.ENDUPLOADWORK;
            case 7:
                return State.COMPLETED;
            case 8:
                return State.FAILED;
            default:
                throw new IllegalArgumentException("Could not convert " + databaseValue + " to State");
        }
    }

}
