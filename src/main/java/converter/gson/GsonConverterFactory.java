package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import e.ad;
import e.af;

import g.e_2;
import g.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A converter factory which uses GSON to serialize instances of Java objects
 * to and from JSON.
 */
public final class GsonConverterFactory extends e_2.a_2 {
  /**
   * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON
   * will use UTF-8.
   */
  public static GsonConverterFactory create() {
    return create(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion. Encoding to JSON
   * will use UTF-8.
   */
  public static GsonConverterFactory create(Gson gson) {
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    // Rejects a null Gson up front so a bad factory fails here rather than on the first
    // conversion.
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override
  public e_2<af, ?> a(Type type, Annotation[] annotations,
                                                        n retrofit) {
    // Builds the adapter once per type; the returned converter reuses it for every response of
    // that type.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public e_2<?, ad> a(Type type, Annotation[] parameterAnnotations,
                                                        Annotation[] methodAnnotations, n retrofit) {
    // Request bodies get an adapter for the declared parameter type, so a subtype value is written
    // with the declared type's fields only.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
