package cn.nortaro.newsreader;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void runs() {
    assertEquals("News Reader", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
    db.execSQL("create table t(a int)");
  }
}
