/*
 * Shows a full-screen help screen with no title bar. onCreate inflates the layout and fills one
 * TextView with fixed Persian-language text describing the card game's dealing, special cards,
 * ending and scoring. It styles that text and a single button with a bundled font, white or black
 * colours on grey, and one text size computed by dpToScaledSize. The button closes the activity
 * through finish, and no state is kept between calls.
 */
package org.bramerex.unoplus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpActivity extends Activity {


	
	// Scales a size by screen density and width, expressed in scaled pixels
	private int dpToScaledSize(float f) {
		float densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		float widthInches = (float) screenWidth / this.getResources().getDisplayMetrics().densityDpi;
		// Converts f from dp to physical pixels (f * dpi / 160), then multiplies by half the
		// screen width in inches, so wider screens get larger text. The division by scaledDensity
		// below turns those pixels into sp, the unit a one-argument TextView.setTextSize assumes.
		// Example: f = 20, densityDpi 320 and width 720 px give widthInches 2.25, then f = 40 *
		// 2.25 / 2 = 45 px, and with scaledDensity 2.0 the result is Math.round(22.5) = 23.
		f = ((f * densityDpi) / DisplayMetrics.DENSITY_DEFAULT)*widthInches/2;
		return Math.round(f / this.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, since Android throws an
		// AndroidRuntimeException if they are requested after the content is set, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_help);

		LinearLayout ll = (LinearLayout) findViewById(R.id.helpLayout);
		// Uses the same dark grey as the TextView background set below, so any part of the layout
		// the text does not cover matches it.
		ll.setBackgroundColor(Color.DKGRAY);

		
		// Computed once and reused for the text and the button, so both share a size that grows
		// with screen width.
		int scaledSize=dpToScaledSize(20);

		// createFromAsset throws a RuntimeException when the font file is absent from assets,
		// which would stop the screen during onCreate.
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/BNaznnBd.ttf");
		TextView tv = (TextView) findViewById(R.id.textView1);


		// The help text is built by appending pieces, each ending in a newline; the pieces holding
		// only a newline produce the blank lines between sections.
		String h="";
		h+="بِسْمِ اللَّهِ الرَّحْمَنِ الرَّحِيمِ \n";
		h+="\n";
		h+="بازی هفت خبیث \n";
		h+="این بازی به فارسی هفت کثیف یا هفت خبیث گفته میشود و به انگلیسی اونو (UNO) نام دارد.\n";
		h+="\n";
		h+="تعداد بازيکن : 2 تا 7 نفر که در نسخه موجود از 2 تا 6 نفر قابل تنظیم است (لازم به ذکر است که از کل نفرات بازی یک نفر شما و ما بقی توسط سی پی یوی گوشی شبیه سازی می شوند و امکان بازی دو یا چند نفره از طریق بلوتوث یا آنلاین به هیچ وجه وجود ندارد و حریف در بازی هوش مصنوعی می باشد .)\n";
		h+="\n";
		h+="تعداد کارت : یک یا دوسری کارت 52 تایی (معمولا در تعداد نفرات بالا برای جذابیت بازی از دو سری کارت استفاده می شود.)\n";
		h+="\n";
		h+="هدف از بازي : رد کردن و اتمام کارتها در اسرع وقت .\n";
		h+="\n";
		h+="نوع بازي : سرگرمي\n";
		h+="\n";
		h+="شرح مختصر :\n";
		h+="این بازی، نوعی بازی با کارت است که در قسمتهای مختلف دنیا بازی میشود و در ایران نیز طرفداران زیادی دارد. این بازی در جمعهای ۲ تا ۷ نفره بازی میشود. برای بیش از پنج نفر معمولاً از ۲ دسته کارت استفاده میشود. نحوهٔ شروع بازی به این شکل است که به هر نفر یک سری برگه (معمولاً ۷ برگ) در جهت خلاف ساعتگرد داده میشود و سپس کارتهای باقیمانده به پشت در وسط گذاشته میشوند و روترین کارت از کارتهای روی زمین ، کنار کارتهایی که از پشت هستند از رو قرار میگیرد. بازی به این شکل است که باید یا آن عدد مورد نظر و یا آن خال را در وسط گذاشت. برای مثال اگه ۳ دل رو بود اگر بازیکن کارت دل داشت دل بازی میکند در غیر اینصورت باید ۳ یک خال دیگر را بازی کند. اگر هیچکدام از این حالتها نباشد، باید یک کارت از زمین بردارد. اگر کارت برداشته شده با کارت روی زمین سازگار بود آن را در کنار کارت روی زمین قرار میدهد، در غیر صورت کارت پیش بازیکن مانده و نفر بعد بازی را ادامه میدهد.\n";
		h+="\n";
		h+="توزيع کارت:Dealer\n";
		h+="در اين بازي هر بازيكن 7 کارت به صورت تک تک و در خلاف جهت عقربه های ساعت دريافت مي‌كند.\n";
		h+="يك نفر از بين بازیکنان با قرعه به عنوان اولين توزیع کننده انتخاب مي‌شود.\n";
		h+="\n";
		h+="قوانين بازي:\n";
		h+="قانونهای این بازی از گروهی به گروهی و از منطقه ای به منطقه ای متفاوت است. گونهٔ ایرانی این بازی با قانونهای زیر بازی میشود.\n";
		h+="عدد ۱۰: جهت چرخش بازی را برعکس میکند.\n";
		h+="عدد ۷: با رو شدن عدد ۷ برای اولین بار، اگر بازیکن کارت ۷ داشته باشد، بازی میکند در غیر اینصورت باید ۲ کارت از روی زمین بردارد. بعد از برداشتن ۲ تا کارت، نوبت شخص سوخته و برای نفر بعدی عدد ۷ یک عدد معمولی در نظر گرفته میشود و بازی ادامه پیدا میکند.\n";
		h+="تبصره: با روشدن عدد هفت، اگر بازیکن عدد ۷ بازی کند، نفر بعد باید ۴ تا کارت بردارد و اگر وی هم ۷ بازی کند، نفر بعدی باید ۶ تا کارت بردارد و به همین روال دو کارت اضافه میشود.\n";
		h+="عدد ۸: جایزه دارد و کسی که عدد ۸ بگذارد میتواند یک کارت دیگر هم بگذارد.\n";
		h+="تبصره: اگر کسی که عدد ۸ گذاشت کارتی که قابل بازی باشد نداشته باشد باید یک کارت از روی زمین بردارد.\n";
		h+="عدد 2: کسی که عدد 2 بگذارد به دلخواه خود فردی را برای برداشتن یک کارت از زمین تععین میکند.\n";
		h+="آس: نوبت نفر بعد را میسوزاند و نفر بعد از آن باید بازی کند.\n";
		h+="سرباز: بازیکنی که سرباز بیاورد میتواند حکم را به دلخواه خودش تغییر دهد. خال سرباز، اهمیتی در بازی ندارد. سرباز یک برگ بی خال درنظر گرفته میشود.\n";
		h+="وقتی بازیکنی یک ورق دارد، باید با صدای بلند بگوید «تک کارت!»\n";
		h+="در این بازی هر کس زودتر برگه های دست خود را به پایان ببرد برنده بازی است.\n";
		h+="\n";
		h+="پايان بازي:\n";
		h+="برای خاتمه بازی باید مقدار حداکثر امتیاز منفی را مشخص کرد (معمولا عددی از ۵۰ تا ۱۰۰۰) و هر کس به این امتیاز منفی برسد بازی پایان یافته و در نهایت نفری که امتیاز منفی وی از همه کمتر است برنده بازی حساب میشود.\n";
		h+="\n";
		h+="شمارش امتيازات:\n";
		h+="کارتهای 2 تا 10 همان امتیاز منفی برابر خودشان را دارند\n";
		h+="سرباز امتیاز منفی برابر 20 را دارد\n";
		h+="بی بی 3 امتیاز منفی\n";
		h+="شاه 4 امتیاز منفی\n";
		h+="آس 11 امتیاز منفی\n";
		h+="اگر کسی بتواند بازی را با سرباز تمام کند یعنی آخرین کارتی که میاورد سرباز باشد امتیاز منفی بقیه در 2 ضرب میشود(دو برابر میشود)اگر با دو سرباز تمام کند در عدد ۳ ضرب میشود و به همین ترتیب در مورد سه و چهار سرباز صادق است؛ به همین دلیل سرباز امتیاز منفی بالایی دارد تا بازیکن طمعکار که به قصد مضاعف کردن امتیاز خود در حین بُرد، سربازها را در دست خود نگاه میدارد، به سزای طمع خود برسد!\n";
		tv.setText(h+"\n");
		tv.setTypeface(tf);
		// The single-argument setTextSize reads the value as sp, matching what dpToScaledSize
		// returns.
		tv.setTextSize(scaledSize);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.DKGRAY);


		// The button gets the same font and size as the text but inverted colours, black on light
		// grey, so it stands apart from the dark text area.
		Button btnBargasht = (Button) findViewById(R.id.btnBargasht);
		btnBargasht.setTypeface(tf);
		btnBargasht.setTextSize(scaledSize);
		btnBargasht.setTextColor(Color.BLACK);

		btnBargasht.setBackgroundColor(Color.LTGRAY);

		btnBargasht.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish closes only this activity and passes no result back to the activity that
				// started it.
				finish();

			}
		});

	}


}
