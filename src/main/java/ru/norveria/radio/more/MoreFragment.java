/*
 * Shows an "about" screen: it inflates a layout, displays version text built from HTML with an
 * embedded link, and opens email or browser intents when labels are tapped. onCreateView inflates
 * the layout and stores five TextView references in fields. onStart, which the fragment lifecycle
 * runs after onCreateView, reads those fields to set the text and click listeners. Because all of
 * this runs in onStart, it is rebuilt each time the fragment becomes visible again.
 */
package ru.norveria.radio.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.norveria.radio.R;

public class MoreFragment extends Fragment {
    /**
     * These fields are null until onCreateView runs; onStart depends on them being set.
     */
    private TextView emailTextView;
    private TextView vkGroupTextView;
    private TextView siteTextView;
    private TextView aboutTextView;
    private TextView versionTextView;

    private View fragmentView;

    public MoreFragment() {
        // Required empty public constructor
    }


    /**
     * Ignores both parameters and returns a fresh fragment with no arguments bundle.
     */
    public static MoreFragment newInstance(String param1, String param2) {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // getActivity returns null while the fragment is not attached; in that case the title is
        // left unchanged.
        if (getActivity() != null) getActivity().setTitle("О нас");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_more, container, false);

        // Писать на почту
        emailTextView = fragmentView.findViewById(R.id.email_textview);

        // Переход на сайт
        siteTextView = fragmentView.findViewById(R.id.site_textview);

        // Переход в группу vk
        vkGroupTextView = fragmentView.findViewById(R.id.vk_textview);

        // Текст о версии
        versionTextView = fragmentView.findViewById(R.id.version_textview);

        // ссылка на страницу пожертвований
        aboutTextView = fragmentView.findViewById(R.id.about_textview);

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a null image getter and tag handler, the br tags become line breaks and the anchor
        // becomes a link span inside the returned Spanned text.
        versionTextView.setText(Html.fromHtml("Версия 1.3.7<br>Сборка от 15 мая 2022г." +
                        "<br>Сделано в <a href=\"https://studio.example/\">Example Studio</a>",
                null, null));
        versionTextView.setLinksClickable(true);
        versionTextView.setMovementMethod(LinkMovementMethod.getInstance());// это нужно , что бы клик сработал

        // Переопределение встроенной ссылки
        CharSequence text = versionTextView.getText();

        // Only Spannable text can carry the link spans that get rewritten; otherwise the text
        // built from HTML stays as set above.
        if (text instanceof Spannable) {
            // The rebuilt text replaces what fromHtml produced, so the view shows whatever link
            // handling reformatText applies.
            SpannableStringBuilder stringBuilder = MakeLinksClicable.reformatText(text);
            versionTextView.setText(stringBuilder);
        }

// отправить письмо
        emailTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that can send mail
                // to that address.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:support@radio.example"));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "По вопросам рекламы, сотрудничества");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Ваше письмо...");

                // Wrapping the intent in a chooser asks the user to pick an app each time instead
                // of using a saved default.
                startActivity(Intent.createChooser(emailIntent, "Отправить е-mail"));
            }
        });


// Переход в группу vk
        vkGroupTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://vk.com/example_radio");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

// Переход на сайт
        siteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://radio.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });

// ссылка на страницу пожертвований
        aboutTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The #donate fragment makes the browser open the site at the donation section,
                // not at the top of the page.
                Uri aboutLink = Uri.parse("https://radio.example/#donate");
                Intent intent = new Intent(Intent.ACTION_VIEW, aboutLink);
                startActivity(intent);
            }
        });
    }


}
