/*
 * Owns the SQLite file "pokemon.db": it creates the reference tables and the user tables, and
 * fills the reference data by running a raw resource of SQL lines on a background task. On a
 * version bump, onUpgrade first calls backupData, which copies HISTORY, TB_TEAMLIST and
 * TB_TEAMDETAIL into _TEMP tables and restores them into the current column layout. It then drops
 * the reference tables and calls onCreate. onCreate ends by starting UpdateTask, which sets
 * Utils.DB_LOCKED, shows progress, loads the data, and then reports success or offers a retry
 * without a transaction. The stored Context serves all of this for dialogs, raw resources and
 * preferences.
 */
package pokemon.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import vt.ret.dp.R;
import vt.ret.dp.common.Dlog;
import vt.ret.dp.common.Pref;
import vt.ret.dp.common.Utils;

public class DB extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper. Raising it makes an existing install run onUpgrade, which
	 * rebuilds the reference tables and reloads the raw data.
	 */
	private static final int DB_VERSION = 308;
	/**
	 * Only sets the maximum of the horizontal bar in no-transaction mode, where progress rises by
	 * one per executed line. A count that no longer matches the file only makes the bar
	 * inaccurate; the load itself does not depend on it.
	 */
	private static final int DB_ROW = 422; // raw db_new 행 수 (진행바 최대값)
    /**
     * Used by UpdateTask for dialogs, the raw resource and preferences. The dialogs and the cast
     * to Activity need an Activity here.
     */
    Context ctx;
    
    /**
     * Shared by onCreate and backupData, so fresh and upgraded installs get the same team layout.
     * Adding a column here is enough for upgrades to gain it. Removing or renaming one breaks the
     * restore INSERT, which names every column of the old table.
     */
    String currentTeamDetailColumns = "PKM_NO INTEGER PRIMARY KEY,PKM_POS INTEGER,PKM_ICON INTEGER,PKM_LISTNAME TEXT,"+"PKM_DEXNO INTEGER,PKM_NAME TEXT,PKM_NICK TEXT,PKM_LEVEL INT,PKM_HAPPINESS INT,PKM_SEX INT,PKM_ITEM INT,"+"PKM_ITEM_TEXT TEXT,PKM_SHINY INT,PKM_NATURE INT,PKM_ABILITY INT,PKM_MOVE1 INT,PKM_MOVE2 INT,PKM_MOVE3 INT,"+"PKM_MOVE4 INT,PKM_MOVE1_TEXT TEXT,PKM_MOVE2_TEXT TEXT,PKM_MOVE3_TEXT TEXT,PKM_MOVE4_TEXT TEXT,PKM_IV_HP INT,"+"PKM_IV_ATK INT,PKM_IV_DEF INT,PKM_IV_SATK INT,PKM_IV_SDEF INT,PKM_IV_SPD INT,PKM_EV_HP INT,PKM_EV_ATK INT,"+"PKM_EV_DEF INT,PKM_EV_SATK INT,PKM_EV_SDEF INT,PKM_EV_SPD INT,PKM_BTN1_BGCOLOR INT,PKM_BTN1_TEXTCOLOR INT,"+"PKM_BTN2_BGCOLOR INT,PKM_BTN2_TEXTCOLOR INT,PKM_BTN3_BGCOLOR INT,PKM_BTN3_TEXTCOLOR INT,PKM_BTN4_BGCOLOR INT,"+"PKM_BTN4_TEXTCOLOR INT,PKM_ABILITY_TEXT TEXT,PKM_BASE_HP INT,PKM_BASE_ATK INT,PKM_BASE_DEF INT,PKM_BASE_SATK INT,"+"PKM_BASE_SDEF INT,PKM_BASE_SPD INT,PKM_REAL_HP INT,PKM_REAL_ATK INT,PKM_REAL_DEF INT,PKM_REAL_SATK INT,"+"PKM_REAL_SDEF INT,PKM_REAL_SPD INT, PKM_MEMO TEXT";
    
    /**
     * LIST_NAME is the primary key, so two team lists cannot share a name.
     */
    String currentTeamListColumns = "LIST_ID INT, LIST_TYPE TEXT, LIST_NAME TEXT PRIMARY KEY, LIST_MEMO TEXT";
    
    /**
     * Counts 20 columns: NO, six AP, five DP, three ETC, three RES and two TITLE. backupData
     * compares the old HISTORY against exactly 20 to decide whether to run the RES03 migration, so
     * changing this count changes that test.
     */
    String currentHistoryColumns = "NO INTEGER PRIMARY KEY AUTOINCREMENT,AP01 TEXT,AP02 TEXT,AP03 TEXT,AP04 TEXT,AP05 TEXT," +"AP06 TEXT,DP01 TEXT,DP02 TEXT,DP03 TEXT,DP04 TEXT,DP05 TEXT,ETC01 TEXT,ETC02 TEXT,ETC03 TEXT," +"RES01 TEXT,RES02 TEXT,RES03 TEXT,TITLE01 TEXT,TITLE02 TEXT";     
    
    String currentTeamDetailColumns2 = "PKM_NO,PKM_POS,PKM_ICON,PKM_LISTNAME,PKM_DEXNO,PKM_NAME,PKM_NICK,PKM_LEVEL,PKM_HAPPINESS,PKM_SEX,"+"PKM_ITEM,PKM_ITEM_TEXT,PKM_SHINY,PKM_NATURE,PKM_ABILITY,PKM_MOVE1,PKM_MOVE2,PKM_MOVE3,PKM_MOVE4,"+"PKM_MOVE1_TEXT,PKM_MOVE2_TEXT,PKM_MOVE3_TEXT,PKM_MOVE4_TEXT,PKM_IV_HP,PKM_IV_ATK,PKM_IV_DEF,"+"PKM_IV_SATK,PKM_IV_SDEF,PKM_IV_SPD,PKM_EV_HP,PKM_EV_ATK,PKM_EV_DEF,PKM_EV_SATK,PKM_EV_SDEF,"+"PKM_EV_SPD,PKM_BTN1_BGCOLOR,PKM_BTN1_TEXTCOLOR,PKM_BTN2_BGCOLOR,PKM_BTN2_TEXTCOLOR,PKM_BTN3_BGCOLOR,"+"PKM_BTN3_TEXTCOLOR,PKM_BTN4_BGCOLOR,PKM_BTN4_TEXTCOLOR,PKM_ABILITY_TEXT,PKM_BASE_HP,PKM_BASE_ATK,PKM_BASE_DEF,"+"PKM_BASE_SATK,PKM_BASE_SDEF,PKM_BASE_SPD,PKM_REAL_HP,PKM_REAL_ATK,PKM_REAL_DEF,PKM_REAL_SATK,"+"PKM_REAL_SDEF,PKM_REAL_SPD, PKM_MEMO";
    
    String currentTeamListColumns2 = "LIST_ID,LIST_TYPE,LIST_NAME,LIST_MEMO";
    
    String currentHistoryColumns2 = "NO,AP01,AP02,AP03,AP04,AP05,AP06,DP01,DP02,DP03,DP04,DP05," +"ETC01,ETC02,ETC03,RES01,RES02,RES03,TITLE01,TITLE02";    

    /**
     * No cursor factory is passed. The file is only opened, and onCreate/onUpgrade only run, on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public DB(Context context){
        super(context,"pokemon.db", null, DB_VERSION);
        ctx = context;
    }
    
    // 데이터베이스 최초 생성 메서드
    @Override
	public void onCreate(SQLiteDatabase db) {
    
		// One builder is reused for every statement. Each setLength(0) after execSQL clears it so
		// the next CREATE does not carry the previous text.
		StringBuilder query = new StringBuilder();
		
		// POKEMON 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS POKEMON_NEW (");
		query.append("    NO INTEGER ");
		query.append("  , DEX_NO INT ");
		query.append("  , GEN_NO INT ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , NAME_JAP TEXT ");
		query.append("  , CLASSIFICATION TEXT ");
		query.append("  , COLOR TEXT ");
		query.append("  , WEIGHT DOUBLE ");
		query.append("  , HEIGHT DOUBLE ");
		query.append("  , H INT ");
		query.append("  , A INT ");
		query.append("  , B INT ");
		query.append("  , C INT ");
		query.append("  , D INT ");
		query.append("  , S INT ");
		query.append("  , SUM INT ");
		query.append("  , TYPE1 TEXT ");
		query.append("  , TYPE2 TEXT ");
		query.append("  , ABILITY1 TEXT ");
		query.append("  , ABILITY2 TEXT ");
		query.append("  , ABILITY3 TEXT ");
		query.append("  , EVOLUTION_LIST TEXT ");
		query.append("  , LOCATION_LIST TEXT ");
		query.append("  , COMMENT_LIST TEXT ");
		query.append("  , FORM_AT TEXT ");
		query.append("  , MEGA_AT TEXT ");
		query.append("  , LEGEND_AT TEXT ");
		query.append("  , CAPTURE_RATE DOUBLE ");
		query.append("  , EFFORT_POINT TEXT ");
		query.append("  , HAPPINESS INT ");
		query.append("  , MALE DOUBLE ");
		query.append("  , FEMALE DOUBLE ");
		query.append("  , HATCH_STEP INT ");
		query.append("  , LEVEL_100 INT ");
		query.append("  , EGG_GROUP1 TEXT ");
		query.append("  , EGG_GROUP2 TEXT ");
		query.append("  , MOVE_LEVEL TEXT ");
		query.append("  , MOVE_TM TEXT ");
		query.append("  , MOVE_EGG TEXT ");
		query.append("  , MOVE_EVOLUTION TEXT ");
		query.append("  , MOVE_NPC TEXT ");
		query.append("  , MOVE_PAST TEXT ");
		query.append("  , MOVE_EVENT TEXT ");
		// The key is composite, so the same NO may appear once per DEX_NO and GEN_NO pair.
		query.append("  , PRIMARY KEY (NO,DEX_NO,GEN_NO)");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// MOVE(기술) 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS MOVE (");
		query.append("    MNO INT ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , TYPE TEXT ");
		query.append("  , CATEGORY TEXT ");
		query.append("  , POW TEXT ");
		query.append("  , ACC TEXT ");
		query.append("  , PP TEXT ");
		query.append("  , PPMAX TEXT ");
		query.append("  , PRIORITY TEXT ");
		query.append("  , CONTENT TEXT ");
		query.append("  , CATEGORY_DETAIL TEXT ");
		query.append("  , CATEGORY_DETAILMORE TEXT ");
		query.append("  , ISZ TEXT ");
		query.append("  , BASE_Z TEXT ");
		query.append("  , POW_Z TEXT ");
		query.append("  , ISCONTACT TEXT ");
		query.append("  , ISWIDE TEXT ");
		query.append("  , CATEGORY_ETC TEXT ");
		query.append("  , PRIMARY KEY (MNO)");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// 과거 기술 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS MOVE_PAST (");
		query.append("    NO INT ");
		query.append("  , MNO INT ");
		query.append("  , GEN_NO INT ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , POW TEXT ");
		query.append("  , TYPE TEXT ");
		query.append("  , CATEGORY TEXT ");
		query.append("  , ACC TEXT ");
		query.append("  , PP INT ");
		query.append("  , PRIORITY INT ");
		query.append("  , PRIMARY KEY (NO) ");
		query.append(");");
		// The builder is not cleared here; it is cleared only after the index statement below,
		// which uses its own builder.
		db.execSQL(query.toString());
		// 과거 기술 인덱스 생성
		StringBuilder sbIndex = new StringBuilder();
		// Has no IF NOT EXISTS, so it succeeds only when the index is absent. onUpgrade drops
		// MOVE_PAST first, and dropping a table removes its indexes, which lets onCreate run
		// again.
		sbIndex.append("CREATE INDEX ");
		sbIndex.append("MNO ON MOVE_PAST (MNO, GEN_NO)");
		sbIndex.append(";");
		db.execSQL(sbIndex.toString());
		query.setLength(0);
		
		// ABILITY 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS ABILITY (");
		query.append("    NO INTEGER PRIMARY KEY ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , CONTENT TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// ITEM 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS ITEM (");
		query.append("    ITEM_NO INTEGER PRIMARY KEY ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , CONTENT TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// NATURE 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS NATURE (");
		query.append("    NO INTEGER PRIMARY KEY ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , CONTENT TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// SPEED50 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS SPD50 (");
		query.append("    BASE INTEGER PRIMARY KEY ");
		query.append("  , SLOW INTEGER ");
		query.append("  , NONE INTEGER ");
		query.append("  , FAST INTEGER ");
		query.append("  , FASTER INTEGER ");
		query.append("  , FAST_SCARF INTEGER ");
		query.append("  , FASTER_SCARF INTEGER ");
		query.append("  , POKE1 TEXT ");
		query.append("  , POKE2 TEXT ");
		query.append("  , POKE3 TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// SPEED100 테이블 생성
		query.append("CREATE TABLE IF NOT EXISTS SPD100 (");
		query.append("    BASE INTEGER PRIMARY KEY ");
		query.append("  , SLOW INTEGER ");
		query.append("  , NONE INTEGER ");
		query.append("  , FAST INTEGER ");
		query.append("  , FASTER INTEGER ");
		query.append("  , FAST_SCARF INTEGER ");
		query.append("  , FASTER_SCARF INTEGER ");
		query.append("  , POKE1 TEXT ");
		query.append("  , POKE2 TEXT ");
		query.append("  , POKE3 TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// 포켓몬 - 기술 매칭 테이블
		query.append("CREATE TABLE IF NOT EXISTS MOVE_POKEMON (");
		// Holds one row per PNO, with its move numbers kept as TEXT in MNO.
		query.append("    PNO INTEGER PRIMARY KEY ");
		query.append("  , MNO TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// POKEMON_TYPE - 포켓몬 타입 테이블
		query.append("CREATE TABLE IF NOT EXISTS POKEMON_TYPE (");
		query.append("    NO INTEGER PRIMARY KEY ");
		query.append("  , DNO TEXT ");
		query.append("  , NAME_KOR TEXT ");
		query.append("  , NAME_ENG TEXT ");
		query.append("  , OLD_GEN INT ");
		query.append("  , OLD_TYPE1 TEXT ");
		query.append("  , OLD_TYPE2 TEXT ");
		query.append("  , TYPE_TP TEXT ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);

		// 데미지 저장 테이블 - 공격
		query.append("CREATE TABLE IF NOT EXISTS SAVE_DAMAGE_ATK (");
		query.append("    NO INT ");
		query.append("  , PKM_MEMO TEXT ");
		query.append("  , PKM_NAME TEXT ");
		query.append("  , PKM_LEVEL INT ");
		query.append("  , PKM_NATURE INT ");
		query.append("  , PKM_IV INT ");
		query.append("  , PKM_EV INT ");
		query.append("  , PKM_ABILITY INT ");
		query.append("  , PKM_ITEM INT ");
		query.append("  , PKM_RANK INT ");
		query.append("  , PKM_ZMOVE INT ");
		query.append("  , PKM_MOVE_NAME TEXT ");
		query.append("  , PKM_ADDPOW INT ");
		query.append("  , PKM_CHK_BURN INT ");
		query.append("  , PKM_CHK_HELP INT ");
		query.append("  , PKM_CHK_FLOWER INT ");
		query.append("  , PKM_CHK_CHARGE INT ");
		query.append("  , PKM_CHK_MEFIRST INT ");
		query.append("  , PKM_TYPE_CHANGE INT ");
		query.append("  , PRIMARY KEY (NO) ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// 데미지 저장테이블 - 방어
		query.append("CREATE TABLE IF NOT EXISTS SAVE_DAMAGE_DEF (");
		query.append("    NO INT ");
		query.append("  , PKM_MEMO TEXT ");
		query.append("  , PKM_NAME TEXT ");
		query.append("  , PKM_LEVEL INT ");
		query.append("  , PKM_NATURE INT ");
		query.append("  , PKM_HP_IV INT ");
		query.append("  , PKM_HP_EV INT ");
		query.append("  , PKM_DEF_IV INT ");
		query.append("  , PKM_DEF_EV INT ");
		query.append("  , PKM_ABILITY INT ");
		query.append("  , PKM_ITEM INT ");
		query.append("  , PKM_RANK INT ");
		query.append("  , PKM_CHK_FRIEND INT ");
		query.append("  , PKM_CHK_WALL INT ");
		query.append("  , PKM_CHK_FLOWER INT ");
		query.append("  , PKM_CHK_ZMOVE INT ");
		query.append("  , PKM_TYPE_CHANGE INT ");
		query.append("  , PRIMARY KEY (NO) ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// 순서 비교 저장테이블
		query.append("CREATE TABLE IF NOT EXISTS SAVE_SPEED (");
		query.append("    NO INT ");
		query.append("  , PKM_MEMO TEXT ");
		query.append("  , PKM_NAME TEXT ");
		query.append("  , PKM_LEVEL INT ");
		query.append("  , PKM_NATURE INT ");
		query.append("  , PKM_IV INT ");
		query.append("  , PKM_EV INT ");
		query.append("  , PKM_ABILITY INT ");
		query.append("  , PKM_ITEM INT ");
		query.append("  , PKM_RANK INT ");
		query.append("  , PKM_CHK_WIND INT ");
		query.append("  , PKM_CHK_PARZ INT ");
		query.append("  , PRIMARY KEY (NO) ");
		query.append(");");
		db.execSQL(query.toString()); query.setLength(0);
		
		// History(계산) 테이블 생성
        db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY("+this.currentHistoryColumns+");");

        // 팀리스트 테이블 생성
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_TEAMLIST("+this.currentTeamListColumns+");");

        // 팀 테이블 생성
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_TEAMDETAIL("+this.currentTeamDetailColumns+");");
        
        // 팀 테이블 - 기술 번호 221/225 -> 644번으로 업데이트
        db.execSQL("UPDATE TB_TEAMDETAIL SET PKM_MOVE1 = 644 WHERE PKM_MOVE1 = 221 OR PKM_MOVE1 = 225;");
        // Each move slot is rewritten separately, turning 221 or 225 into 644. On a fresh install
        // the team table is empty and nothing changes. When onCreate runs from onUpgrade, the team
        // rows restored by backupData are remapped here.
        db.execSQL("UPDATE TB_TEAMDETAIL SET PKM_MOVE2 = 644 WHERE PKM_MOVE2 = 221 OR PKM_MOVE2 = 225;");
        db.execSQL("UPDATE TB_TEAMDETAIL SET PKM_MOVE3 = 644 WHERE PKM_MOVE3 = 221 OR PKM_MOVE3 = 225;");
        db.execSQL("UPDATE TB_TEAMDETAIL SET PKM_MOVE4 = 644 WHERE PKM_MOVE4 = 221 OR PKM_MOVE4 = 225;");
        
        // raw 파일에 저장된 데이터를 연결 후 실행하는 작업을 비동기 처리함
        new UpdateTask(db).execute();
	}
	
	/**
	 * Started at the end of onCreate. Result 0 means every line ran and the transaction, if used,
	 * ended cleanly; -1 means failure. The pre, progress and post steps touch dialogs, so the task
	 * must be started from the main thread.
	 */
	public class UpdateTask extends AsyncTask<Void, Integer, Integer> {
		
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog progress;
		/**
		 * Starts as the handle onCreate received; doInBackground may replace it with a freshly
		 * opened one.
		 */
		SQLiteDatabase db;
		
		public UpdateTask(SQLiteDatabase db) {
			this.db = db;
		}
		
		@Override
		protected void onPreExecute() {
			
			// A static flag shared with other code. It stays true from here until onPostExecute,
			// whatever the outcome.
			Utils.DB_LOCKED = true;
			
			progress = new ProgressDialog(ctx);
			String msg = "포켓몬 DB 갱신중입니다.\n최초 1회만 실행됩니다.";
			
			// In transaction mode no progress is published, so a spinner is shown. Without a
			// transaction, each executed line calls publishProgress, which feeds a horizontal bar
			// capped at DB_ROW.
			if(!Utils.TRANSACTION_ALLOW){
				msg += "\n\nNO TRANSACTION MODE : 수분가량 소요될 수 있습니다. 종료하지 말고 기다려주세요...";
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setMax(DB_ROW);
			} else {
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			
			progress.setMessage(msg);
			// Not cancelable, so the user cannot dismiss the dialog while the load runs.
			progress.setCancelable(false);
			progress.show();
			// Stores "error" before any work. Only a successful load overwrites it with "ok", so
			// an interrupted or failed load leaves "error" behind.
			Pref.setString(ctx, "pref_db", "error");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// Pauses 50 ms before the handle is checked; an interrupt here is only logged.
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
			// 데이터베이스가 열려있는지 체크함(열려있으면 true)
			if (!db.isOpen()){
			    // If the handle from onCreate is closed by the time the task runs, a new writable
			    // one is opened through a fresh helper.
			    Dlog.d("DB IS CLOSED");
			    db = new DB(ctx).getWritableDatabase();
			}
			
	        /*################ DB 자료 삽입 ################*/
			int result = -1;
			BufferedReader reader = null;
			// The stream is closed in the finally block below, on every path.
			InputStream in = ctx.getResources().openRawResource(R.raw.db_new);
			
			// 트랜잭션 시작에 실패한 경우 endTransaction 을 호출하지 않음
			boolean transactionStarted = false;
			// 모든 행이 정상 실행된 경우에만 성공 처리
			boolean completed = false;
			
			String sql = "";
			try {
				int pos = 0;
				
		        // 트랜잭션 시작
				if(Utils.TRANSACTION_ALLOW) db.beginTransactionNonExclusive();
				// Set in both modes. endTransaction is also guarded by TRANSACTION_ALLOW, so
				// no-transaction mode never calls it.
				transactionStarted = true;
				
		        // Each line of the file is passed to execSQL as one complete statement. execSQL
		        // runs a single statement, so a statement split over lines, or two on one line,
		        // would not run as written.
		        reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
		        while((sql = reader.readLine()) != null) {
		        	try {
						db.execSQL(sql);
						// pos counts executed lines; for example, after the 100th line the bar
						// shows 100 of DB_ROW.
						if(!Utils.TRANSACTION_ALLOW)publishProgress(++pos);
					} catch (Exception e) {
						e.printStackTrace();
						// The return still runs finally: the stream closes and the transaction
						// ends without a success mark, so transaction mode rolls back every line
						// run so far. Without a transaction, those rows stay in place. completed
						// stays false, so -1 is returned.
						return -1;
					}
		        }
				
		        // 데이터 삽입이 끝나면 트랜잭션 성공 처리
		        if(Utils.TRANSACTION_ALLOW)db.setTransactionSuccessful();
		        
				completed = true;
			} catch (Exception ex) {
				// Failures in creating the reader or beginning the transaction land here;
				// completed stays false, so the result stays -1.
				ex.printStackTrace();
			} finally {
				try {
					if(reader != null) reader.close();
					in.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					// result becomes 0 only if every line ran and ending the transaction did not
					// throw.
					if(Utils.TRANSACTION_ALLOW && transactionStarted)db.endTransaction();
					if(completed) result = 0;
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// "ok" is written here on the worker thread and again in onPostExecute.
			if(result == 0) {
				Pref.setString(ctx, "pref_db", "ok");
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the count of lines executed so far.
			progress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Released before any dialog appears, on both the success and the failure path.
			Utils.DB_LOCKED = false;
			
			if(progress!=null && progress.isShowing())progress.dismiss();
			
			// doInBackground returns only 0 or -1, so anything else is success.
			if(result==-1) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("DB 갱신 에러");
				builder.setMessage(
						"DB 갱신 도중 에러가 발생하였습니다.\n" +
						"정상적인 DB 갱신이 되지 않은 경우, 앱을 사용할 수 없습니다.\n\n" +
						"다소 속도가 느리지만, NO TRANSACTION MODE로 재시도 할 수 있습니다.\n" +
						"재시도하시려면, 확인 버튼을 눌러주세요.\n\n" +
						"문제가 지속되면, 앱 삭제 후 재설치해주시기 바랍니다.");
				
				// Finishes the Activity behind ctx, then System.exit ends the process.
				builder.setNegativeButton("앱 종료", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
					    		((Activity)ctx).finish();
								System.exit(0);
					        }
					    }
					);
				
	            // Retry turns off transactions through the shared Utils flag, then calls onUpgrade
	            // with version 0. That backs up the user tables, drops the reference tables and
	            // runs onCreate again, which starts a new UpdateTask with the per-line progress
	            // bar.
	            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	try {
	                		// Uses the outer helper's own getWritableDatabase rather than the
	                		// task's handle.
	                		SQLiteDatabase db = getWritableDatabase();
	                		Utils.TRANSACTION_ALLOW = false;
	                		onUpgrade(db, 0, db.getVersion());
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	                }
	            });
	            builder.show();
	            Dlog.d("UpdateTask ERROR : position 1");

			} else {
				// Shown only for result 0.
				Toast.makeText(ctx, R.string.msg_db2, Toast.LENGTH_SHORT).show();
				Pref.setString(ctx, "pref_db", "ok");
				Dlog.d("UpdateTask Complete Successfully : position 2");
			}
			super.onPostExecute(result);
		}
	}
	
	// 기존에 데이터베이스가 생성되어있는 경우, 업데이트 체크하는 메서드
	@Override
	public void onUpgrade(SQLiteDatabase db , int oldVersion, int newVersion) {
		
	    // oldVersion and newVersion are never read, so every upgrade does the same full rebuild;
	    // this is why the retry can pass 0.
	    Dlog.d("ON UPGRADE START!");
	    
	    // Must run before onCreate. onCreate uses CREATE IF NOT EXISTS and would leave an old user
	    // table's layout unchanged, while backupData recreates these tables with the current
	    // columns.
	    backupData(db); // 기존 데이터 백업
	    
	    StringBuilder query = new StringBuilder();
	    
	    // 포켓몬 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS POKEMON;");
	    // Drops both the POKEMON table and POKEMON_NEW before onCreate creates POKEMON_NEW again.
	    db.execSQL(query.toString()); query.setLength(0);

	    query.append("DROP TABLE IF EXISTS POKEMON_NEW;");
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // 기술 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS MOVE;");
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // 과거 기술 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS MOVE_PAST;");
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // Speed50 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS SPD50");
	    db.execSQL(query.toString()); query.setLength(0);

	    // Speed100 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS SPD100");
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // ITEM 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS ITEM");
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // NATURE 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS NATURE");
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // ABILITY 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS ABILITY");
	    db.execSQL(query.toString()); query.setLength(0);

	    // 포켓몬 - 기술 매칭 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS MOVE_POKEMON");
	    db.execSQL(query.toString()); query.setLength(0);

	    // 포켓몬 - 타입 테이블 삭제 -> 새로 생성
	    query.append("DROP TABLE IF EXISTS POKEMON_TYPE");
	    // SAVE_DAMAGE_ATK, SAVE_DAMAGE_DEF and SAVE_SPEED are not dropped, so saved entries
	    // survive. onCreate's IF NOT EXISTS leaves them as they are, so columns added to their
	    // definitions would not reach existing installs.
	    db.execSQL(query.toString()); query.setLength(0);
	    
	    // Recreates the dropped tables and starts UpdateTask to reload their data.
	    onCreate(db);
	}
	
	// DB 백업용 함수
	public void backupData(SQLiteDatabase db){

        /** 
         * 백업임시테이블 삭제 
         */
		db.execSQL("DROP TABLE IF EXISTS HISTORY_TEMP;");
        // Clears temp tables left by an earlier interrupted run. Otherwise the CREATE IF NOT
        // EXISTS ... AS SELECT below would skip creation and keep stale rows.
        db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST_TEMP;");
		db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL_TEMP;");

		/**
	     * 기존 테이블 구조와 신규 테이블 구조 비교하여서, 달라진 경우에는 임시테이블에서 
	     * 컬럼을 추가해주고 새로운 컬럼을 신규 버전의 테이블 구조와 동일하게 맞춘다.
	     */
		Cursor curHistory = null;
		try {
			// WHERE 0 returns no rows, but the cursor still reports the column list. If HISTORY
			// does not exist this throws and goes to the catch.
			curHistory = db.rawQuery("SELECT * FROM HISTORY WHERE 0",null);
			int colCnt = curHistory.getColumnCount();
			Dlog.d("CNT : "+colCnt);
			// Any count other than the current 20 is treated as the older layout without RES03.
			if(colCnt!=20){ // RES03 추가
				// Appends a NULL RES03 as the last column. The restore matches columns by name, so
				// its position does not matter.
				db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY_TEMP AS SELECT A.*, NULL AS RES03 FROM HISTORY A;");
				// The shifts run from the back forward: RES03 takes RES02 before RES02 takes
				// RES01. In the other order the same value would be copied into every slot.
				db.execSQL("UPDATE HISTORY_TEMP SET RES03 = RES02;");
				db.execSQL("UPDATE HISTORY_TEMP SET RES02 = RES01;");
				db.execSQL("UPDATE HISTORY_TEMP SET RES01 = ETC03;");
				db.execSQL("UPDATE HISTORY_TEMP SET ETC03 = '';");
			} else { // 동일하게 생성
				db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY_TEMP AS SELECT * FROM HISTORY;");
			}
			// Each row whose RES03 is still NULL shifts once more. For example, ETC03='x',
			// RES01='a', RES02='b' becomes RES01='x', RES02='a', RES03='b', with ETC03 set to ''.
			Cursor curHistoryTemp = db.rawQuery("SELECT * FROM HISTORY_TEMP",null);
			while(curHistoryTemp.moveToNext()) { // RES03 값이 없는 행은 결과 컬럼을 한 칸씩 뒤로 이동
				String res03 = curHistoryTemp.getString(curHistoryTemp.getColumnIndex("RES03")); // 해당 컬럼 데이터 존재 여부 체크
				if(res03==null) { // 컬럼 데이터 NULL인 경우
					db.execSQL("UPDATE HISTORY_TEMP SET RES03 = RES02 WHERE NO = "+curHistoryTemp.getInt(curHistoryTemp.getColumnIndex("NO")));
					db.execSQL("UPDATE HISTORY_TEMP SET RES02 = RES01 WHERE NO = "+curHistoryTemp.getInt(curHistoryTemp.getColumnIndex("NO")));
					db.execSQL("UPDATE HISTORY_TEMP SET RES01 = ETC03 WHERE NO = "+curHistoryTemp.getInt(curHistoryTemp.getColumnIndex("NO")));
					db.execSQL("UPDATE HISTORY_TEMP SET ETC03 = '' WHERE NO = "+curHistoryTemp.getInt(curHistoryTemp.getColumnIndex("NO")));
				}
			}
			curHistoryTemp.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure in this step, the user tables and their temps are dropped and the
			// method returns. onUpgrade then continues, and onCreate recreates those tables empty,
			// so history and teams are lost.
			db.execSQL("DROP TABLE IF EXISTS HISTORY;");
			db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST");
			db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL");
			db.execSQL("DROP TABLE IF EXISTS HISTORY_TEMP;");
			db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST_TEMP");
			db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL_TEMP");
			return;
		} finally {
			if(curHistory != null) curHistory.close();
		}
        // Team tables are copied as they are; their layout is only reconciled when the restore
        // INSERT names their columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_TEAMLIST_TEMP AS SELECT * FROM TB_TEAMLIST;");
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_TEAMDETAIL_TEMP AS SELECT * FROM TB_TEAMDETAIL;");
		
		/** 기존 테이블 삭제 & 신규 버전의 테이블 구조로 다시 생성 */ 
        db.execSQL("DROP TABLE IF EXISTS HISTORY;");
        // The originals are dropped and recreated from the shared column strings, which is how new
        // columns appear.
        db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST");
		db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL");
        
		Dlog.d(currentTeamDetailColumns);
		
	    db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY("+currentHistoryColumns+");");
	    db.execSQL("CREATE TABLE IF NOT EXISTS TB_TEAMLIST("+currentTeamListColumns+");");
	    db.execSQL("CREATE TABLE IF NOT EXISTS TB_TEAMDETAIL("+currentTeamDetailColumns+");");
	    
	    /** 
		 * 이전 데이터 복원 
		 */
        Cursor curHis = null;
        Cursor curTeamlist = null;
        Cursor curTeamdetail = null;
        
		String HISinsertColumns = "";
		String TEAMLISTinsertColumns = "";
		String TEAMDETAILinsertColumns = "";
        
		try {
			// Empty WHERE 0 cursors, used only to read each temp table's column names.
			curHis = db.rawQuery("SELECT * FROM HISTORY_TEMP WHERE 0",null);
			curTeamlist = db.rawQuery("SELECT * FROM TB_TEAMLIST_TEMP WHERE 0",null);
			curTeamdetail = db.rawQuery("SELECT * FROM TB_TEAMDETAIL_TEMP WHERE 0",null);
	        
			String[] hisTempColumns = curHis.getColumnNames();
			String[] teamlistTempColumns = curTeamlist.getColumnNames();
			String[] teamdetailTempColumns = curTeamdetail.getColumnNames();
			
			// Joins the names with commas, for example "NO,AP01,...,TITLE02", with no trailing
			// comma.
			for(int i=0;i<hisTempColumns.length;i++){
				HISinsertColumns += hisTempColumns[i];
				if(i!=hisTempColumns.length-1){
					HISinsertColumns += ",";
				}
			}
			
			Dlog.d(HISinsertColumns);
			
			for(int i=0;i<teamlistTempColumns.length;i++){
				TEAMLISTinsertColumns += teamlistTempColumns[i];
				if(i!=teamlistTempColumns.length-1){
					TEAMLISTinsertColumns += ",";
				}
			}
			
			Dlog.d(TEAMLISTinsertColumns);
			
			for(int i=0;i<teamdetailTempColumns.length;i++){
				TEAMDETAILinsertColumns += teamdetailTempColumns[i];
				if(i!=teamdetailTempColumns.length-1){
					TEAMDETAILinsertColumns += ",";
				}
			}
			
			Dlog.d(TEAMDETAILinsertColumns);
			
        }catch(Exception e){
        	e.printStackTrace();
        	// Same cleanup as the earlier catch: the user tables are dropped and later recreated
        	// empty by onCreate.
        	db.execSQL("DROP TABLE IF EXISTS HISTORY;");
            db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST");
    		db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL");
    		db.execSQL("DROP TABLE IF EXISTS HISTORY_TEMP;");
            db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST_TEMP");
    		db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL_TEMP");
    		return;
		} finally {
			if(curHis != null) curHis.close();
			if(curTeamlist != null) curTeamlist.close();
			if(curTeamdetail != null) curTeamdetail.close();
		}
		
		/** 
		 * 신규 테이블에 이전데이터 insert
		 */
		db.execSQL("INSERT INTO HISTORY("+HISinsertColumns+") SELECT "+HISinsertColumns+" FROM HISTORY_TEMP;");
		// The history insert names the same columns on both sides. The team inserts use SELECT *,
		// but their column list comes from the same temp table, so positions line up. Every old
		// column must still exist in the new table; columns found only in the new layout stay
		// NULL, such as PKM_MEMO for team rows saved before that column existed.
		db.execSQL("INSERT INTO TB_TEAMLIST("+TEAMLISTinsertColumns+") SELECT * FROM TB_TEAMLIST_TEMP;");
		db.execSQL("INSERT INTO TB_TEAMDETAIL("+TEAMDETAILinsertColumns+") SELECT * FROM TB_TEAMDETAIL_TEMP;");

		/** 
		 * 이전 백업테이블 삭제 
		 */
        db.execSQL("DROP TABLE IF EXISTS HISTORY_TEMP;");
        // The temps are dropped only after all three inserts have succeeded.
        db.execSQL("DROP TABLE IF EXISTS TB_TEAMLIST_TEMP;");
		db.execSQL("DROP TABLE IF EXISTS TB_TEAMDETAIL_TEMP;");
		
		Dlog.d("backup complete!");
	}

}
