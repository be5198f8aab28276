package emailapp.widget;

/** A caption row of the message view, such as "From:" or "Subject:". */
public class LabelItem extends FormItem {

    LabelItem() {
        super(TEXT);
    }
}
