// Four TextKey entries grouped together.
final class ButtonSet {

  TextKey first;
  TextKey second;
  TextKey third;
  TextKey fourth;

}
