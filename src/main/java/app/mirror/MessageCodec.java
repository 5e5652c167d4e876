/*
 * Builds JSON command strings and reads fields back out of received JSON text, all keyed by
 * MirrorKeys. Every builder puts the command name under CMD_KEY plus its own fields and returns
 * the serialized object. Every method catches JSONException, prints the trace and falls back to
 * null, or to false for readBoolean, so callers have to check what they get back.
 */
package app.mirror;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message helper used to compose and parse command messages.
 */

public class MessageCodec {

    public String logTag = "TvMirrorMsg";

    /**
     * With org.json, putting a null value removes the key, so a null sessionID yields a message
     * that carries only the command field.
     */
    public String buildStopCommand( String sessionID ) {

        try {
            JSONObject         json = new JSONObject();

            json.put( MirrorKeys.CMD_KEY, MirrorKeys.STOP_MIRROR_CMD );
            json.put( MirrorKeys.SESSION_ID, sessionID );

            return json.toString();

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }
        return null;

    }

    public String buildQueryCommand() {

        try {
            JSONObject         json = new JSONObject();

            json.put( MirrorKeys.CMD_KEY, MirrorKeys.QUERY_MIRROR_CMD );

            return json.toString();

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }
        return null;

    }

    /**
     * A null pinCode or clientID is omitted the same way rather than sent as a JSON null.
     */
    public String buildStartCommand( String pinCode, String clientID ) {

        try {
            JSONObject json = new JSONObject();

            json.put( MirrorKeys.CMD_KEY, MirrorKeys.START_MIRROR_CMD );
            json.put( MirrorKeys.PIN_CODE, pinCode );
            json.put( MirrorKeys.CLIENT_ID, clientID );

            return json.toString();

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }
        return null;

    }


    public String buildHeartBeat( String sessionID ) {

        try {
            JSONObject json = new JSONObject();

            json.put( MirrorKeys.CMD_KEY, MirrorKeys.HEART_BEAT );
            json.put( MirrorKeys.SESSION_ID, sessionID );

            return json.toString();

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }
        return null;

    }

    /**
     * Returns null both for text that is not a JSON object and for an object without a cmd field,
     * since getString throws in both cases.
     */
    public String parseCommand( String message ) {

        try {
            JSONObject    obj = new JSONObject( message );

            return obj.getString( MirrorKeys.CMD_KEY );

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }
        return null;

    }



    /**
     * Parses the whole message on each call, so reading several keys from one message parses it
     * several times; a missing key also gives false, which cannot be told apart from a stored
     * false.
     */
    public boolean readBoolean( String message, String key ) {

        JSONObject json   = null;
        boolean    result = false;

        try {

            json   = new JSONObject( message );
            result = json.getBoolean( key );

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }

        return result;

    }

    /**
     * Same pattern as readBoolean, but a bad text or a missing key yields null.
     */
    public String readString( String message, String key ) {

        JSONObject json   = null;
        String     result = null;

        try {
            json   = new JSONObject( message );
            result = json.getString( key );

        } catch( JSONException exception ) {
            exception.printStackTrace();

        }

        return result;

    }

}
