package converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import e.ad;
import e.x;

import g.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements e_2 {
  /**
   * Matches the UTF-8 writer below; changing one without the other would mislabel the body's
   * encoding.
   */
  private static final x MEDIA_TYPE = x.a("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  @Override
  public Object a(Object value) throws IOException {
    return toRequestBody((T) value);
  }

  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  public ad toRequestBody(T value) throws IOException {
    f.c_2 buffer = new f.c_2();
    Writer writer = new OutputStreamWriter(buffer.d(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    // The writer must be closed before the buffer is read, or buffered characters never reach the
    // body.
    adapter.write(jsonWriter, value);
    jsonWriter.close();
    return ad.a(MEDIA_TYPE, buffer.s());
  }
}
