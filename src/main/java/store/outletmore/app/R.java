package store.outletmore.app;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int outlet_icon = 2130968595;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131230720;

    private mipmap() {
    }
  }

  public static final class string {
    public static int brand_name = 2131296257;

    private string() {
    }
  }

  public static final class style {
    public static int OutletBase = 2131361792;
    public static int OutletTheme = 2131361793;

    private style() {
    }
  }

  public static final class xml {
    public static int data_extraction_rules = 2131492864;

    private xml() {
    }
  }
}
