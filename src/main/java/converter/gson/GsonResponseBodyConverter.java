package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import e.af;

import g.e_2;

import java.io.IOException;

final class GsonResponseBodyConverter<T> implements e_2<af, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  /**
   * Always closes the response body, even when parsing throws, so the connection is released.
   */
  @Override public T a(af value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.f());
    try {
      return adapter.read(jsonReader);
    } finally {
      value.close();
    }
  }
}
