/*
 * Builds a String-to-URI converter that records each URI it decodes in the given ListenerState, so
 * decoding the image values of a config also collects them; encode gives back the URI's string
 * form.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

/** The converters of image change values: each value is an image URI, collected into a ListenerState. */
class Converters {
    static Converter<String, URI> create(final ListenerState state) {
        return new Converter<String, URI>() {
            @Override
            public Class<String> getSourceType() {
                return String.class;
            }

            @Override
            public Class<? extends URI> getTargetType() {
                return URI.class;
            }

            @Override
            public URI decode(String source) throws JSONException {
                try {
                    URI uri = new URI(source);
                    // add is called once per successful decode, repeats included, before the URI
                    // is returned.
                    state.add(uri);
                    return uri;
                } catch (URISyntaxException e) {
                    // A string that URI cannot parse becomes a JSONException, the only checked
                    // type decode declares, and nothing is added to the state.
                    throw new JSONException("not an image URI: " + source);
                }
            }

            @Override
            public String encode(URI target) {
                return target.toString();
            }
        };
    }
}
